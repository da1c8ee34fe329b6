/*
 * Shows the information card before a mock or formal exam. It reads planid, id, userid and
 * exam_type from the launching Intent and the token from SharedPreferencesUtil, posts them to
 * Constant.EXAMINFO and fills the card from the returned ExamInfoEntity. An exam_type of "2"
 * selects mock wording and SimulationExam, and "1" selects formal wording and FormalExamlActivity;
 * with any other value the default texts stay and the start button does nothing. A failed
 * response, or can_exam equal to "0", shows a warning dialog whose confirm button closes the
 * screen.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.entity.ExamInfoEntity;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.BitmapHelp;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.DateTimeUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

import java.util.List;

import org.apache.http.NameValuePair;

@ContentView(R.layout.monikaoshi_layout)
public class MoNiKaoShiActivity extends BaseActivity {
    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.user_photo)
    ImageView user_photo;
    @ViewInject(R.id.plan_name)
    TextView plan_name;
    @ViewInject(R.id.user_realname)
    TextView user_realname;
    @ViewInject(R.id.exam_score_last_info)
    TextView exam_score_last_info;
    @ViewInject(R.id.start_kaoshi)
    TextView start_kaoshi;

    @ViewInject(R.id.pass_score)
    TextView pass_score;
    @ViewInject(R.id.exam_info)
    TextView exam_info;
    @ViewInject(R.id.titleTv)
    TextView titleTv;
    @ViewInject(R.id.monikaoshi_layout)
    LinearLayout monikaoshi_layout;

    private String planid;
    private String id;
    private BitmapUtils bitmapUtils;
    private String userid;
    /**
     * Set only when a successful response carries data and can_exam is not "0"; setData reads it
     * without a null check, so it must run only after that parse.
     */
    private ExamInfoEntity entity;
    private String token;
    private String exam_type;
    /**
     * Read once in onCreate; after a successful response it is blanked in storage if it was
     * "true".
     */
    private String isfresh;
    /**
     * Kept in a field so onDestroy can dismiss a dialog that is still showing.
     */
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        ViewUtils.inject(this);
        planid = getIntent().getStringExtra("planid");
        id = getIntent().getStringExtra("id");
        userid = getIntent().getStringExtra("userid");
        token = SharedPreferencesUtil.getStringData("token");
        exam_type = getIntent().getStringExtra("exam_type");
        isfresh = SharedPreferencesUtil.getStringData("isfresh");

        init();
        // init must run first, because setData, reached from getData's response, displays the
        // photo through the bitmapUtils created in init.
        getData();
    }

    private void init() {
        rLeft.setVisibility(View.VISIBLE);
        rLeft.setOnClickListener(this);
        if (!TextUtils.isEmpty(exam_type) && "2".equals(exam_type)) {//模拟考试
            title.setText("模拟考试");
            start_kaoshi.setText("全真模拟");
        } else if (!TextUtils.isEmpty(exam_type) && "1".equals(exam_type)) {//正式考试
            title.setText("正式考试");
            start_kaoshi.setText("开始考试");
        }

        start_kaoshi.setOnClickListener(this);
        bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rLeft:
                exit();
                break;

            // Both exam screens receive the same three extras; only the target activity differs
            // with exam_type.
            case R.id.start_kaoshi:
                if (!TextUtils.isEmpty(exam_type) && "2".equals(exam_type)) {//模拟考试
                    Intent intent = new Intent(this, SimulationExam.class);
                    intent.putExtra("userid", userid);
                    intent.putExtra("planid", planid);
                    intent.putExtra("id", id);
                    go2OtherPage(intent);
                } else if (!TextUtils.isEmpty(exam_type) && "1".equals(exam_type)) {//正式考试
                    Intent intent = new Intent(this, FormalExamlActivity.class);
                    intent.putExtra("userid", userid);
                    intent.putExtra("planid", planid);
                    intent.putExtra("id", id);
                    go2OtherPage(intent);
                }
                break;
        }
    }

    private void getData() {
        // This sendPost overload also takes the stored token, unlike the login request.
        List<NameValuePair> params = DataService.examInfo(id, planid, userid, exam_type);
        new HttpUtilsImpl(params)
                .sendPost(Constant.EXAMINFO, token, this, new HttpUtilsImpl.ResponseCallBack() {

                    @Override
                    protected void response(String json) {
                        // The progress view is dismissed on every response, before the success
                        // check, so it never stays up after a reply.
                        dismissWithStatus();
                        Utils.log("考试 result==" + json, 101);
                        String msg = DataUtil.getStringData(json, "msg");
                        boolean is = DataUtil.checkIsSuccess(json);
                        if (is) {
                            String data = DataUtil.getStringData(json, "data");
                            String can_exam = DataUtil.getStringData(data, "can_exam");
                            // The card stays hidden until the server reports success, so a failed
                            // load shows only the dialog.
                            monikaoshi_layout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(isfresh) && "true".equals(isfresh)) {
                                SharedPreferencesUtil.setParameter("isfresh", "");
                            }
                            //can_exam 0时 显示考试提示
                            if (!TextUtils.isEmpty(can_exam) && "0".equals(can_exam)) {
                                showDialog(msg);
                            } else if (!TextUtils.isEmpty(data)) {
                                entity = JSON.parseObject(data, ExamInfoEntity.class);
                                setData();
                            }
                        } else {
                            showDialog(msg);
                        }
                    }

                    @Override
                    protected void onstart() {
                        showWithStatus();
                    }

                    @Override
                    protected void fail(String errorType) {
                        // On failure only the progress view is dismissed here; the card stays
                        // hidden.
                        super.fail(errorType);
                        dismissWithStatus();
                    }

                });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 设置数据
     */
    private void setData() {
        bitmapUtils.display(user_photo, entity.getUser_photo(), new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                container.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                container.setImageResource(R.mipmap.default_header);
            }
        });

        if (!TextUtils.isEmpty(entity.getPlan_name())) {
            plan_name.setText(entity.getPlan_name());
        }
        if (!TextUtils.isEmpty(entity.getUser_realname())) {
            user_realname.setText(entity.getUser_realname());
        }
        // The last-result line is hidden only when both time and score are zero or less; a score
        // of 0 with a time of 300 still shows.
        if (entity.getExam_time_last() <= 0 && entity.getExam_score_last() <= 0) {
            exam_score_last_info.setVisibility(View.GONE);
        } else {
            exam_score_last_info.setText("最新考试成绩  " + entity.getExam_score_last() + "分" + "  用时  " + DateTimeUtil.getTime(entity.getExam_time_last()));
            exam_score_last_info.setVisibility(View.VISIBLE);
        }
        // For example, pass score 90, 100 questions and exam time 60 give "90分及格" and "100题,60分钟".
        pass_score.setText(entity.getPass_score() + "分及格");
        exam_info.setText(entity.getQues_count() + "题," + entity.getExam_time() + "分钟");
    }

    /**
     * Replaces the field with a new dialog each time. Confirming dismisses it if it is still
     * showing and then closes the screen, so the user cannot stay once the warning is shown.
     */
    private void showDialog(String msg) {
        // 3: 警告类型的对话框
        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("温馨提示");
        dialog.setContentText(msg);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                    sweetAlertDialog.dismiss();
                }
                exit();
            }
        });
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
