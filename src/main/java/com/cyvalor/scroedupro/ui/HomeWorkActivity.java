/*
 * Lists after-class practice items for one study plan. onCreate reads the token from shared
 * preferences and the plan id from the Intent, binds an adapter to the datas list, and then posts
 * the plan id to the practice endpoint. On success, the data.list JSON array is parsed into
 * entities, appended to datas, and the scroll container is made visible. On a failure reply
 * carrying a message, the message goes through the Handler to a warning dialog that closes the
 * screen on confirm. Tapping an item opens the practice screen for its course unless the item is
 * marked unstudied.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.adapter.HomeWorkAdapter;
import com.cyvalor.scroedupro.entity.HomeWorkEntitiy;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

@ContentView(R.layout.homework_layout)
public class HomeWorkActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.listview)
    MyListView listView;

    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;

    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.homework_layout)
    ScrollView homework_layout;


    /**
     * This is the same list instance the adapter was built with in init, so appends show after
     * notifyDataSetChanged; replacing the reference would detach it from the adapter.
     */
    private List<HomeWorkEntitiy> datas = new ArrayList<HomeWorkEntitiy>();
    private HomeWorkAdapter adapter;
    private String userid;
    private String token;
    /**
     * Plan id from the "userplanid" extra, 0 when absent; it is sent in the request and passed on
     * to the practice screen.
     */
    private int user_planId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        userid = SharedPreferencesUtil.getStringData("userid");
        user_planId = getIntent().getIntExtra("userplanid", 0);
        token = SharedPreferencesUtil.getStringData("token");
        // init must run before getData so the adapter already exists when the response calls
        // setData.
        init();
        getData(user_planId, token);

    }

    private void init() {
        rLeft.setOnClickListener(this);
        title.setText("课后练习");
        adapter = new HomeWorkAdapter(this, datas, R.layout.homework_adapter);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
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

    private void getData(int user_planId, String token) {
        List<NameValuePair> list = DataService.pracitce(user_planId);
        HttpUtilsImpl httpUtilsImpl = new HttpUtilsImpl(list);
        httpUtilsImpl.sendPost(Constant.practice, token, this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
                // Shows the loading indicator at request start; both response and fail dismiss it.
                showWithStatus();
            }

            @Override
            protected void response(String result) {
                dismissWithStatus();
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                String msg = DataUtil.getStringData(result, "msg");
                if (isSuccess) {
                    String data = DataUtil.getStringData(result, "data");
                    String ls = DataUtil.getStringData(data, "list");
                    // An empty or "[]" list returns early, so homework_layout is never made
                    // visible and the list stays empty.
                    if (TextUtils.isEmpty(ls) || "[]".equals(ls)) {//没数据
                        return;
                    }
                    setData(ls);
                    homework_layout.setVisibility(View.VISIBLE);
                } else {
                    // When the server gave a message it is shown through the Handler dialog;
                    // without one, a fixed toast says the feature is not open in this region.
                    Message msga = handler.obtainMessage();
                    if(!TextUtils.isEmpty(msg)){
                        msga.what=1;
                        msga.obj=msg;
                        handler.sendMessage(msga);
                    }else {
                        Utils.showToast(HomeWorkActivity.this,"很抱歉，该地区没有开放此功能！",Toast.LENGTH_LONG);
                    }

                }
            }

            @Override
            protected void fail(String reason) {
                super.fail(reason);
                // Only hides the indicator, so after a network failure the list stays empty and
                // the container stays as the layout set it.
                dismissWithStatus();
            }
        });
    }

    private void setData(String ls) {
        // parseArray builds one entity per JSON element, and they are appended after any existing
        // items rather than replacing them.
        List<HomeWorkEntitiy> list = JSON.parseArray(ls, HomeWorkEntitiy.class);
        datas.addAll(list);
        adapter.notifyDataSetChanged();
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 1 shows obj's text as a warning and leaves the screen on confirm, so obj must
            // be non-null; what 2 shows a network-error dialog that only closes itself.
            switch (msg.what) {
                case 1:
                    final SweetAlertDialog sad = new SweetAlertDialog(HomeWorkActivity.this, SweetAlertDialog.WARNING_TYPE);
                    sad.setTitleText("温馨提示").setContentText(msg.obj.toString()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sad.dismiss();
                            exit();
                        }
                    });
                    sad.show();
                    break;
                case 2:
                    final SweetAlertDialog saDialog = new SweetAlertDialog(HomeWorkActivity.this, SweetAlertDialog.ERROR_TYPE);
                    saDialog.setTitleText("抱歉，网络请求错误!").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            saDialog.dismiss();
                        }
                    });
                    saDialog.show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes datas directly; a study value of 0 marks the course as not yet studied,
        // so only a toast is shown.
        if (datas.get(position).getStudy() == 0) {
            Utils.showToast(this, "未学习", Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(this, PracticeActivity.class);
            // course_id is sent as a String by concatenating it with "", while userplanid stays an
            // int extra.
            intent.putExtra("course_id", datas.get(position).getCourse_id() + "");
            intent.putExtra("userplanid", user_planId);
            go2OtherPage(intent);
        }
    }

}
