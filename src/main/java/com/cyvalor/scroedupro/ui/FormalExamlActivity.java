/*
 * Runs a timed formal exam. The question request is sent using the launching intent's userid,
 * planid and id plus a stored token, and the response fills three question lists (single choice,
 * multiple choice, judgment) that are browsed as one sequence indexed by currentPosition. Tapped
 * options go into currentAnswer as option indexes and are saved into answers as letter strings
 * keyed by position. A background TimerThread decrements examTime every second and posts to
 * ExamHandler, which redraws the countdown, ends the exam or shows the identity-check dialog.
 * After an identity check made with upload_time "end" succeeds, goResult posts the answers as JSON
 * and opens FormalExamResult.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.MainActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyListener;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyUtils;
import com.cyvalor.scroedupro.dialog.MyConfirmDialog;
import com.cyvalor.scroedupro.dialog.MyPromptDialog;
import com.cyvalor.scroedupro.entity.QuestionEntity;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.BitmapHelp;
import com.cyvalor.scroedupro.util.CheckLoginUtil;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.DateTimeUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.view.MyListView;
import com.cyvalor.scroedupro.view.MyPopuoWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className:com.cyvalor.scroedupro.ui.FormalExamlActivity.java
 * @description:正式考试页面
 */
@ContentView(R.layout.formalexam_layout)
public class FormalExamlActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.jiaojuanIv)
    ImageView jiaojuanIv;
    @ViewInject(R.id.titleTv)
    TextView titleTv;
    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;
    /**
     * Shows the countdown text that ExamHandler rewrites on every REFRESH_TIME tick.
     */
    @ViewInject(R.id.title)
    TextView title;//考试时间
    @ViewInject(R.id.exam_category)
    TextView exam_category;
    @ViewInject(R.id.exam_question_num)
    TextView exam_question_num;
    @ViewInject(R.id.exam_question_total)
    TextView exam_question_total;
    /**
     * Lists the current question's options, with one row per string in datas.
     */
    @ViewInject(R.id.simulate_listview)
    MyListView listview;
    /**
     * The Previous button, hidden by refreshQuestion while the first question is shown.
     */
    @ViewInject(R.id.simulation_exam_last)
    TextView simulation_exam_last;
    @ViewInject(R.id.show_my_pop_layout)
    LinearLayout show_my_pop_layout;

    /**
     * Stays hidden until a successful question response makes it visible.
     */
    @ViewInject(R.id.formal_exam_layout)
    LinearLayout formal_exam_layout;

    @ViewInject(R.id.imageIv)
    ImageView imageIv;
    private SimulationExamAdapter adapter;
    /**
     * 单选题目
     */
    private List<QuestionEntity> radioList;
    /**
     * 多选题目
     */
    private List<QuestionEntity> multipleList;
    /**
     * 判断题目
     */
    private List<QuestionEntity> judgmentList;
    /**
     * 当前题目的选项
     */
    private List<String> datas = null;
    /**
     * Holds "" and is not written anywhere in this class.
     */
    private String quesid = "";//题目ID
    /**
     * Loop condition for TimerThread; clearing it is what makes the thread's run loop end, because
     * interrupts are caught and ignored inside the loop.
     */
    private boolean isCountdown = true;//是否倒计时
    private BitmapUtils bitmapUtils;

    /**
     * Remaining seconds; replaced by the server's exam_time times 60 when questions load.
     * TimerThread decrements it off the main thread, and ExamHandler reads it on the main thread.
     */
    private int examTime = 2400;//考试时间-秒
    /**
     * Full exam length in seconds, kept fixed so that goResult can compute the seconds used as
     * totalTime minus examTime.
     */
    private int totalTime = 2400;//总共的考试时间,用于计算考试耗时

    /**
     * Zero-based index across all three lists in the order single, multiple, judgment; for
     * example, with 20 single and 10 multiple questions, index 25 is the sixth multiple-choice
     * question.
     */
    private int currentPosition = 0; //当前题目的序号
    /**
     * Option indexes (0 to 7) selected on the shown question; each key maps to itself, so the map
     * works as a set.
     */
    private Map<Integer, Integer> currentAnswer;//当前选中的答案
    private TimerThread timerThread = null;
    /**
     * 存储用户答案
     */
    private Map<Integer, String> answers;
    private long timeCount = 7 * 60;//总共的倒计时时间
    private long timeinterval = 0; //每次倒计时间隔的时间
    /**
     * Created in init on the UI thread, so its messages are handled on the main looper.
     */
    private ExamHandler mHandler;

    /**
     * Request code used when FaceRecognitonActivity is started from onActivityResult.
     */
    public final int REQUEST_CODE = 13;// 考试重拍的请求码
    /**
     * On mHandler this means one countdown tick; on handler the same value shows a warning dialog
     * that exits.
     */
    private final int REFRESH_TIME = 1; // 倒计时一次
    /**
     * On mHandler this means time is up; on handler it shows a network error dialog.
     */
    private final int EXAM_OVER = 2; // 结束考试
    private final int FACE_RECOGNTION = 3;   // 进行人脸识别
    private File file;
    /**
     * Set by refreshQuestion from currentPosition; onItemClick reads it to choose single-select or
     * toggle behaviour.
     */
    private int currenQuestionCategory;//当前题目的类型,1代表单选,2多选,3判断
    private MyConfirmDialog mExitDialog; //是否退出考试的Dialog
    /**
     * 登录失效时提示的dialog
     */
    private MyPromptDialog checkDialog;
    private String token;
    private String id;
    private String userid, planid;
    private String filepath;
    /**
     * Sum of the three list sizes, set once when questions load; valid positions are 0 to totalNum
     * - 1.
     */
    private int totalNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @OnClick methods before init touches any view.
        ViewUtils.inject(this);
        userid = getIntent().getStringExtra("userid");
        planid = getIntent().getStringExtra("planid");
        id = getIntent().getStringExtra("id");
        token = SharedPreferencesUtil.getStringData("token");
        // The request is sent before init runs; the response callback relies on the lists, adapter
        // and mHandler that init creates.
        getData(id, token, userid, planid);
        init();
        // Starts the shared login checker for this screen with the token; onDestroy calls
        // stopCheck to end it.
        CheckLoginUtil.getInstance().setContext(FormalExamlActivity.this, true, token);
        CheckLoginUtil.getInstance().setCheckCallback(checkCallback);

    }

    /**
     * @description:初始化
     */
    private void init() {
        // Shows the back area and the hand-in icon in the title bar; clicks on rLeft reach
        // onClick, which asks for confirmation before leaving.
        rLeft.setVisibility(View.VISIBLE);
        rLeft.setOnClickListener(this);
        jiaojuanIv.setVisibility(View.VISIBLE);
        // Empty lists are needed here so that the adapter and size checks work before the response
        // arrives, because getCount reads datas.
        radioList = new ArrayList<QuestionEntity>();
        multipleList = new ArrayList<QuestionEntity>();
        judgmentList = new ArrayList<QuestionEntity>();
        datas = new ArrayList<String>();
        bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
        adapter = new SimulationExamAdapter();
        listview.setAdapter(adapter);
        // Starts in single-choice mode, which matches question 0 once it loads.
        currenQuestionCategory = 1;
        currentAnswer = new HashMap<Integer, Integer>();
        answers = new HashMap<Integer, String>();
        this.bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
        mHandler = new ExamHandler();
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rLeft:
                isExit();
                break;
        }
    }

    /**
     * @description:获取数据
     */
    private void getData(String id, String token, String userid, String planid) {
        // Builds the POST parameters from userid, planid and exam id; the token is sent separately
        // by sendPost.
        List<NameValuePair> list = DataService.formalexam(userid, planid, id);
        HttpUtilsImpl httpUtils = new HttpUtilsImpl(list);
        // A single Message shared by both error branches; at most one of them sends it per
        // response.
        final Message msg = new Message();
        httpUtils.sendPost(Constant.API_EXAM, token, FormalExamlActivity.this, new HttpUtilsImpl.ResponseCallBack() {

            @Override
            protected void onstart() {
                showWithStatus();
            }

            @Override
            protected void response(String result) {
                // Reads the success flag and the server message first, because the failure branch
                // shows msg when it is present.
                Boolean isSuccess = DataUtil.checkIsSuccess(result);
                String msgstr = DataUtil.getData(result, "msg");
                if (isSuccess) {
                    String data = DataUtil.getStringData(result, "data");
                    String radios = DataUtil.getStringData(data, "radio");
                    String damultipleChoices = DataUtil.getStringData(data, "checkbox");
                    String judges = DataUtil.getStringData(data, "select");
                    // exam_time arrives in minutes; for example, 40 becomes 2400 seconds at the
                    // totalTime assignment below.
                    int total_Time = DataUtil.getIntegerData(data, "exam_time");
                    // exam_identify and eduid are stored in fields; eduid is later sent back with
                    // the answers in handAnswer.
                    exam_identify = DataUtil.getStringData(data, "exam_identify");
                    eduid = DataUtil.getIntegerData(data, "eduid");
                    formal_exam_layout.setVisibility(View.VISIBLE);
                    // Each section is parsed separately from its own key ("radio", "checkbox",
                    // "select") into QuestionEntity lists.
                    radioList = JSON.parseArray(radios, QuestionEntity.class);
                    multipleList = JSON.parseArray(damultipleChoices, QuestionEntity.class);
                    judgmentList = JSON.parseArray(judges, QuestionEntity.class);
                    // If any section fails to parse, the exam cannot be shown, so a warning dialog
                    // opens whose confirm button exits the screen.
                    if (radioList == null || multipleList == null || judgmentList == null) {
                        msg.what = REFRESH_TIME;
                        msg.obj = "获取试题失败";
                        handler.sendMessage(msg);
                    } else {
                        // Fixes the question count and the time budget before the first
                        // refreshQuestion, which uses totalNum for range checks.
                        totalNum = radioList.size() + multipleList.size() + judgmentList.size();
                        totalTime = total_Time * 60; //得到本次考试的考试时间
                        examTime = totalTime;
                        refreshQuestion();
                        // Queues the opening identity check; upload_time is set right after, and
                        // submit reads it only when the dialog's confirm is tapped later.
                        mHandler.sendEmptyMessage(FACE_RECOGNTION);
                        upload_time = "start";
                        // Starts the one-second countdown thread right after the first question is
                        // drawn.
                        countdown();
                    }

                } else {
                    if (!TextUtils.isEmpty(msgstr)) {
                        msg.what = REFRESH_TIME;
                        msg.obj = msgstr;
                        handler.sendMessage(msg);
                    } else {
                        // Shown when the request fails and the server gives no message.
                        Utils.showToast(FormalExamlActivity.this, "很抱歉，该地区没有开放此功能！", Toast.LENGTH_LONG);
                    }
                }
                // Closes the loading indicator for both the success and failure branches.
                dismissWithStatus();
            }

            @Override
            protected void fail(String message) {
                dismissWithStatus();
                super.fail(message);
            }
        });
    }

    /**
     * @description:handler
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_TIME:
                    SweetAlertDialog pDialog = new SweetAlertDialog(FormalExamlActivity.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("温馨提示").setContentText(msg.obj.toString())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    exit();
                                }
                            });
                    pDialog.show();
                    break;
                case EXAM_OVER:
                    SweetAlertDialog pDialog2 = new SweetAlertDialog(FormalExamlActivity.this, SweetAlertDialog.ERROR_TYPE);

                    pDialog2.setTitleText("抱歉，网络请求错误!")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();

                                }
                            });
                    pDialog2.show();
                    break;
            }
            // Returning false lets Handler.handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the loop flag first so TimerThread stops after its current sleep; interrupt only
        // wakes that sleep early.
        isCountdown = false;
        if (timerThread != null && !timerThread.isInterrupted()) {
            timerThread.interrupt();
        }
        timerThread = null;

        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();

        }
        mExitDialog = null;

        // Each dialog is dismissed before its reference is cleared so that no window stays
        // attached to the finished activity.
        if (dialog != null && dialog.isShowing()) {

            dialog.dismiss();
        }

        dialog = null;
        if (mPromptDialog != null && mPromptDialog.isShowing()) {
            mPromptDialog.dismiss();
        }
        // Drops any queued dialog messages on handler so none of them shows after destruction.
        handler.removeCallbacksAndMessages(null);
        mPromptDialog = null;
        // Stops the login checker started in onCreate.
        CheckLoginUtil.getInstance().stopCheck();
    }

    @OnClick(R.id.title_right_imag)
    public void submitClick(View view) {
        // The title-bar hand-in button opens the same confirmation as the answer sheet's hand-in.
        HandExam();
    }

    @OnClick(R.id.simulation_exam_last)
    public void lastClick(View view) {
        // Moves back one question; position 0 is the lower bound, and the Previous button is also
        // hidden there.
        if (currentPosition > 0) {
            currentPosition--;
            refreshQuestion();
            // false selects the backward hints, which fire when the move lands on the last
            // question of the previous section.
            questionCategoryHint(false);
        }
    }

    /**
     * @description:下一题
     */
    @OnClick({R.id.simulation_exam_next, R.id.simulation_exam_next})
    public void nextClick(View view) {
        // On the last multiple-choice question (index 29 with 20 single and 10 multiple), the tap
        // opens an identity check with upload_time "random" while fewer than two checks have
        // succeeded; once the start check and this one succeed, the same tap advances instead.
        if (currentPosition == (radioList.size() + multipleList.size() - 1) && faceNumAlready < 2) {

            mHandler.sendEmptyMessage(FACE_RECOGNTION);
            upload_time = "random";
        } else {
            if (currentPosition <= totalNum - 1) {
                // Advancing needs a selection on the current question.
                if (currentAnswer.size() == 0) {
                    Utils.showToast(FormalExamlActivity.this, "请选择答案", Toast.LENGTH_SHORT);

                } else {
                    // The last question does not advance; the toast tells the user to hand in.
                    if (currentPosition == totalNum - 1) {
                        Utils.showToast(this, "已经是最后一题了,选择交卷，结束本次考试", 200);
                    } else {
                        currentPosition++;
                        refreshQuestion();
                        // true selects the forward hints, such as a toast when the move lands on
                        // the first judgment question.
                        questionCategoryHint(true);
                    }
                }
            }
        }
    }

    /**
     * Turns the selected option indexes into letters, where 0 is A through 7 is H; keys above 7
     * add nothing. An empty selection removes the stored answer so that the unanswered count in
     * HandExam stays correct.
     */
    private void saveAnswer() {
        if (currentAnswer.size() > 0) {
            String answer = "";
            // HashMap key order is not guaranteed, so a pick of options 3, 0 and 2 may build
            // "DAC"; the sort below makes it "ACD".
            for (Integer i : currentAnswer.keySet()) {
                if (i == 0) {
                    answer += "A";
                } else if (i == 1) {
                    answer += "B";
                } else if (i == 2) {
                    answer += "C";
                } else if (i == 3) {
                    answer += "D";
                } else if (i == 4) {
                    answer += "E";
                } else if (i == 5) {
                    answer += "F";
                } else if (i == 6) {
                    answer += "G";
                } else if (i == 7) {
                    answer += "H";
                }
            }
            if (answer.length() > 1) {
                answer = bubbleSort(answer);
            }
            // Stored under the current position; getAnswer reads it back when the user returns to
            // this question.
            answers.put(currentPosition, answer);
        } else {
            answers.remove(currentPosition);
        }
    }

    /**
     * Sorts the characters into ascending order: each slot i swaps with any later smaller
     * character, so "DAC" becomes "ADC" after i = 0 and "ACD" after i = 1. The quadratic cost is
     * small because answers have at most eight letters.
     */
    public String bubbleSort(String ans) {
        char[] a = ans.toCharArray();
        for (int i = 0; i < a.length; i++) {
            for (int j = i + 1; j < a.length; j++) {
                if (a[i] > a[j]) {
                    char temp = a[i];
                    a[i] = a[j];
                    a[j] = temp;
                }
            }
        }
        ans = "";
        for (int i = 0; i < a.length; i++) {
            ans = ans + a[i];
        }
        return ans;
    }

    /**
     * Inverse of saveAnswer: a stored "BD" puts keys 1 and 3 back into currentAnswer. The caller
     * must clear currentAnswer first, as refreshQuestion does, or selections from the previous
     * question would remain.
     */
    private void getAnswer() {
        if (answers.containsKey(currentPosition)) {
            String s = answers.get(currentPosition);
            if (s.contains("A")) {
                currentAnswer.put(0, 0);
            }
            if (s.contains("B")) {
                currentAnswer.put(1, 1);
            }
            if (s.contains("C")) {
                currentAnswer.put(2, 2);
            }
            if (s.contains("D")) {
                currentAnswer.put(3, 3);
            }
            if (s.contains("E")) {
                currentAnswer.put(4, 4);
            }
            if (s.contains("F")) {
                currentAnswer.put(5, 5);
            }
            if (s.contains("G")) {
                currentAnswer.put(6, 6);
            }
            if (s.contains("H")) {
                currentAnswer.put(7, 7);
            }
        }
    }

    /**
     * @description:倒计时
     */
    private void countdown() {
        // A Thread can be started only once, so this must not run again while timerThread still
        // holds a started thread.
        if (timerThread == null) {
            timerThread = new TimerThread();
            isCountdown = true;
        }
        timerThread.start();
    }


    class TimerThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Counts down one second per pass. At zero it keeps posting EXAM_OVER every second
            // until something clears isCountdown; the EXAM_OVER handling in ExamHandler does that.
            while (isCountdown) {
                if (examTime > 0) {
                    examTime--;
                    mHandler.sendEmptyMessage(REFRESH_TIME);
                } else {
                    mHandler.sendEmptyMessage(EXAM_OVER);
                }
                try {
                    // An interrupt only ends this sleep early; the loop then re-checks
                    // isCountdown.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @description:更新题目
     */
    private void refreshQuestion() {
        // Clears the previous question's selection before restoring any saved answer for the new
        // position.
        currentAnswer.clear();
        getAnswer();
        int nowPos = 0;
        // Converts the global position into a list index. With 20 single, 10 multiple and 10
        // judgment questions, position 25 gives multiple index 5 (category 2) and position 33
        // gives judgment index 3 (category 3). currentPosition must be within 0 to totalNum - 1.
        if (currentPosition < radioList.size()) { //得到所有题目的位置,包括单选,多选,判断
            nowPos = currentPosition;
            currenQuestionCategory = 1;
        } else if (currentPosition >= radioList.size() && currentPosition < radioList.size() + multipleList.size()) {
            nowPos = currentPosition - radioList.size();
            currenQuestionCategory = 2;
        } else if (currentPosition >= radioList.size() + multipleList.size() && currentPosition < totalNum) {
            nowPos = currentPosition - (radioList.size() + multipleList.size());
            currenQuestionCategory = 3;
        }

        QuestionEntity entity = null;
        if (currenQuestionCategory == 1) {
            entity = radioList.get(nowPos);
            exam_category.setText("单选");
        } else if (currenQuestionCategory == 2) {
            entity = multipleList.get(nowPos);
            exam_category.setText("多选");
        } else if (currenQuestionCategory == 3) {
            entity = judgmentList.get(nowPos);
            exam_category.setText("判断");
        }

        // Shows the one-based number out of the total, for example "26" and "/40".
        exam_question_num.setText((currentPosition + 1) + "");
        exam_question_total.setText("/" + totalNum);
        titleTv.setText("            " + (currentPosition + 1) + ", " + entity.getName());
        // The first question has no previous one, so the Previous button is hidden.
        if (currentPosition == 0) {
            simulation_exam_last.setVisibility(View.GONE);
        } else {
            simulation_exam_last.setVisibility(View.VISIBLE);
        }
        // The image view is shown only when the question has an image URL; otherwise it is hidden
        // so that the previous question's image does not stay.
        if (!TextUtils.isEmpty(entity.getImg_url())) {
            bitmapUtils.display(imageIv, entity.getImg_url(), new BitmapLoadCallBack<ImageView>() {
                public void onLoadCompleted(ImageView image, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    image.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
            imageIv.setVisibility(View.VISIBLE);
        } else {
            imageIv.setVisibility(View.GONE);
        }
        // Swaps in the new option strings; notifyDataSetChanged must follow so that getView
        // relabels rows and redraws the restored selection.
        datas = entity.getItem();
        adapter.notifyDataSetChanged();
        // Called after the adapter change so that the list height is computed from the new option
        // rows.
        Utils.setListViewHeightBasedOnChildren(listview);

    }

    /**
     * Tells the user which section they have entered. Forward moves check the first index of each
     * section; backward moves check the last index of the previous section. For example, with 20
     * single questions, moving forward to 20 shows the multiple-choice hint and moving back to 19
     * shows the single-choice hint.
     */
    private void questionCategoryHint(boolean isNext) {
        if (isNext) {
            if (currentPosition == 0) {
                Utils.showToast(FormalExamlActivity.this, "当前题目是单选题哦", Toast.LENGTH_LONG);
            }
            if (currentPosition == radioList.size()) {
                Utils.showToast(FormalExamlActivity.this, "当前题目是多选题哦", Toast.LENGTH_LONG);
            }
            if (currentPosition == radioList.size() + multipleList.size()) {
                Utils.showToast(FormalExamlActivity.this, "当前题目是判断题哦", Toast.LENGTH_LONG);
            }
        } else {
            if (currentPosition == radioList.size() - 1) {
                Utils.showToast(FormalExamlActivity.this, "当前题目是单选题哦", Toast.LENGTH_LONG);
            }
            if (currentPosition == radioList.size() + multipleList.size() - 1) {
                Utils.showToast(FormalExamlActivity.this, "当前题目是多选题哦", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Main-thread handler for timer ticks, time-up and identity-check prompts; examTime is read
     * here while TimerThread writes it.
     */
    class ExamHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_TIME: //刷新时间
                    try {
                        String timeString = "正式考试倒计时 ";
                        int time = examTime;
                        // DateTimeUtil.getTimeFromInt is given milliseconds, so the remaining
                        // seconds are multiplied by 1000.
                        String timeStr = DateTimeUtil.getTimeFromInt(time * 1000);
                        timeString += timeStr;
                        title.setTextColor(0xffff0000);
                        title.setText(timeString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case EXAM_OVER:
                    Utils.showToast(FormalExamlActivity.this, "考试时间到了！", Toast.LENGTH_SHORT);
                    // Clearing the flag stops TimerThread from posting further EXAM_OVER messages
                    // before the answers are submitted.
                    isCountdown = false;
                    goResult();
                    break;
                case FACE_RECOGNTION:
                    try {
                        // Pauses the main thread for 200 ms before showing the dialog.
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // The prompt is built once and reused for the start, random and end checks;
                    // "退出" leaves the exam and "确定" starts verification through submit.
                    if (mPromptDialog == null) {
                        mPromptDialog = new MyConfirmDialog(
                                FormalExamlActivity.this,
                                false, "温馨提示", "为了保证此次考试有效性,将进行身份验证",
                                "退出", "确定", cancleListener, faceListener);
                    }

                    // The isShowing check prevents a second show call when the check is requested
                    // again while the dialog is open.
                    if (mPromptDialog != null && !mPromptDialog.isShowing()) {

                        mPromptDialog.show();
                    }

                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Declining identity verification leaves the exam through exit().
     */
    private View.OnClickListener cancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPromptDialog != null && mPromptDialog.isShowing()) {
                mPromptDialog.dismiss();
            }
            exit();
        }
    };
    /**
     * Starts live verification; the prompt is dismissed only in the success callback.
     */
    private View.OnClickListener faceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit();
        }
    };

    /**
     * Builds the leave-exam confirmation once and reuses it. The left button only closes it, and
     * the right button closes it and calls exit().
     */
    private void isExit() {
        if (mExitDialog == null) {
            mExitDialog = new MyConfirmDialog(
                    this,
                    "温馨提示",
                    "尊敬的驾驶员朋友, 您是否要退出",
                    "取消",
                    "确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mExitDialog != null && mExitDialog.isShowing()) {
                                mExitDialog.dismiss();
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mExitDialog != null && mExitDialog.isShowing()) {
                                mExitDialog.dismiss();
                            }
                            exit();
                        }
                    });

        }
        if (mExitDialog != null && !mExitDialog.isShowing()) {
            mExitDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true is returned) so that it always goes through the leave
        // confirmation instead of closing the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter over the outer datas list, reading the outer currentAnswer to highlight the selected
     * rows.
     */
    public class SimulationExamAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public String getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Standard view-holder reuse: the inflated row's views are injected once and kept in
            // the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.simulate_adapter_layout, null);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Letters are set only when there are 2 to 8 options; position n gets the nth letter,
            // which matches the index-to-letter mapping in saveAnswer.
            if (getCount() == 2) {
                if (position == 0) {
                    viewHolder.order.setText("A");
                } else if (position == 1) {
                    viewHolder.order.setText("B");
                }
            }
            if (getCount() == 3) {
                if (position == 0) {
                    viewHolder.order.setText("A");
                } else if (position == 1) {
                    viewHolder.order.setText("B");
                } else if (position == 2) {
                    viewHolder.order.setText("C");
                }
            }
            if (getCount() == 4) {
                if (position == 0) {
                    viewHolder.order.setText("A");
                } else if (position == 1) {
                    viewHolder.order.setText("B");
                } else if (position == 2) {
                    viewHolder.order.setText("C");
                } else if (position == 3) {
                    viewHolder.order.setText("D");
                }
            } else if (getCount() == 5) {
                if (position == 0) {
                    viewHolder.order.setText("A");
                } else if (position == 1) {
                    viewHolder.order.setText("B");
                } else if (position == 2) {
                    viewHolder.order.setText("C");
                } else if (position == 3) {
                    viewHolder.order.setText("D");
                } else if (position == 4) {
                    viewHolder.order.setText("E");
                }
            } else if (getCount() == 6) {
                if (position == 0) {
                    viewHolder.order.setText("A");
                } else if (position == 1) {
                    viewHolder.order.setText("B");
                } else if (position == 2) {
                    viewHolder.order.setText("C");
                } else if (position == 3) {
                    viewHolder.order.setText("D");
                } else if (position == 4) {
                    viewHolder.order.setText("E");
                } else if (position == 5) {
                    viewHolder.order.setText("F");
                }
            } else if (getCount() == 7) {
                if (position == 0) {
                    viewHolder.order.setText("A");
                } else if (position == 1) {
                    viewHolder.order.setText("B");
                } else if (position == 2) {
                    viewHolder.order.setText("C");
                } else if (position == 3) {
                    viewHolder.order.setText("D");
                } else if (position == 4) {
                    viewHolder.order.setText("E");
                } else if (position == 5) {
                    viewHolder.order.setText("F");
                } else if (position == 6) {
                    viewHolder.order.setText("G");
                }
            } else if (getCount() == 8) {
                if (position == 0) {
                    viewHolder.order.setText("A");
                } else if (position == 1) {
                    viewHolder.order.setText("B");
                } else if (position == 2) {
                    viewHolder.order.setText("C");
                } else if (position == 3) {
                    viewHolder.order.setText("D");
                } else if (position == 4) {
                    viewHolder.order.setText("E");
                } else if (position == 5) {
                    viewHolder.order.setText("F");
                } else if (position == 6) {
                    viewHolder.order.setText("G");
                } else if (position == 7) {
                    viewHolder.order.setText("H");
                }
            }
            String s = datas.get(position);
            if (!TextUtils.isEmpty(s)) {
                viewHolder.text.setText(s);
            }

            // Selected rows get the blue marker, white letter and highlighted background; all
            // other rows are reset to the plain style, which is needed because rows are recycled.
            if (currentAnswer.containsKey(position)) {
                viewHolder.order.setBackgroundResource(R.mipmap.ic_round_blue);
                viewHolder.order.setTextColor(0xffffffff);
                viewHolder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg_on);

            } else {
                viewHolder.order.setBackgroundResource(R.mipmap.ic_round_white);
                viewHolder.order.setTextColor(Color.parseColor("#4d4d4d"));
                viewHolder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.option_item_layout)
            private LinearLayout layout;
            @ViewInject(R.id.option_item_option)
            private TextView order;
            @ViewInject(R.id.option_item_text)
            private TextView text;

        }
    }

    /**
     * @param parent
     * @param view     点击的是哪一个
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Single-choice and judgment questions keep exactly one key, the last tapped option;
        // multiple-choice questions toggle the tapped option on or off.
        if (currenQuestionCategory == 1 || currenQuestionCategory == 3) {//单选和判断
            currentAnswer.clear();
            currentAnswer.put(position, position);
        } else {
            if (currentAnswer.containsKey(position)) {
                currentAnswer.remove(position);
            } else {
                currentAnswer.put(position, position);
            }
        }
        adapter.notifyDataSetChanged();
        // Saved on every tap, so answers always matches the visible selection, including removal
        // when the last option is untoggled.
        saveAnswer();
    }

    /**
     * Hand-in confirmation, rebuilt on each HandExam call and dismissed in onDestroy.
     */
    private MyConfirmDialog dialog;

    @OnClick(R.id.title_more)
    public void showPop(View view) {
        // The answer sheet opens only after at least one answer has been saved; it receives the
        // total, the answers map and the one-based current number.
        if (answers != null && answers.size() > 0) {
            MyPopuoWindow popuoWindow = new MyPopuoWindow(FormalExamlActivity.this, totalNum, answers, callback,
                    currentPosition + 1);
            popuoWindow.showAtLocation(show_my_pop_layout, Gravity.BOTTOM, 0, 0);
        } else {
            Utils.showToast(FormalExamlActivity.this, "请答题", Toast.LENGTH_SHORT);
        }
    }

    private MyPopuoWindow.Callback callback = new MyPopuoWindow.Callback() {
        @Override
        public void setPosition(int position) {
            // Jumping from the answer sheet skips the section hints and the selection check that
            // nextClick applies.
            currentPosition = position;
            refreshQuestion();
        }

        @Override
        public void handExam() {
            Utils.log("交卷===============", 101);
            HandExam();
        }
    };

    private void HandExam() {
        // Unanswered count is the total minus saved answers; for example, 40 total with 37 saved
        // gives "你还有3题未做".
        int unDoneNum = totalNum - answers.size();
        String msg = "";
        if (unDoneNum > 0) {
            msg = "你还有" + unDoneNum + "题未做，是否交卷?";
        } else {
            msg = "题作答完毕，是否确认交卷?";
        }
        dialog = new MyConfirmDialog(FormalExamlActivity.this, "温馨提示", msg, "继续答题", "现在交卷", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Confirming does not submit directly: it requests an identity check with
                // upload_time "end", and submit calls goResult only after that check succeeds.
                mHandler.sendEmptyMessage(FACE_RECOGNTION);
                upload_time = "end";
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    private void goResult() {
        // With no saved answers, this returns before stopping the timer or sending anything.
        if (answers.size() == 0) {
            return;
        }
        isCountdown = false;
        // Stops the countdown so examTime is fixed before the cost is computed.
        if (timerThread != null && !timerThread.isInterrupted()) {
            timerThread.interrupt();
            timerThread = null;
        }
        if (answers.size() > 0) {
            // Seconds used, for example 2400 - 1800 = 600 after 30 minutes.
            int cost = totalTime - examTime;
            handAnswer(getAnswerToJson(), cost);
        }
    }

    /**
     * Builds one JSON object whose keys are one-based question numbers ("1" to totalNum). Only
     * answered questions appear, each with its id, chosen letters, score and true_answer. The
     * category set on each entity is 0, 1 or 2, unlike currenQuestionCategory, which uses 1, 2 or
     * 3.
     */
    private String getAnswerToJson() {
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < totalNum; i++) { //totalNum表示总的题目
            QuestionEntity entity = null;
            // Uses the same global-index split as refreshQuestion, so JSON key i + 1 refers to the
            // question the user saw as number i + 1.
            if (i < radioList.size()) {
                entity = radioList.get(i);
                entity.setCategory(0);
            } else if (i >= radioList.size() && i < radioList.size() + multipleList.size()) {
                entity = multipleList.get(i - radioList.size());
                entity.setCategory(1);
            } else if (i >= radioList.size() + multipleList.size() && i < totalNum) {
                entity = judgmentList.get(i - radioList.size() - multipleList.size());
                entity.setCategory(2);
            }
            try {
                JSONObject job = new JSONObject();
                if (answers != null && !TextUtils.isEmpty(answers.get(i))) {
                    String str = answers.get(i);
                    job.put("id", "" + entity.getId());
                    job.put("answer", str);
                    job.put("score", "" + entity.getScore());
                    job.put("true_answer", entity.getTrue_answer());
                    jsonObject.put(i + 1 + "", job);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return jsonObject.toString();
    }

    /**
     * @param str
     * @description:交答案
     */
    private void handAnswer(String str, int cost) {
        // Sends the user, exam id, answer JSON, eduid and the seconds used; the other parameters
        // are passed to DataService.handAnswers as written.
        List<NameValuePair> list = DataService.handAnswers(userid, id, str, eduid + "", "1", cost);
        HttpUtilsImpl httpUtils = new HttpUtilsImpl(list);
        httpUtils.sendPost(Constant.SAVEEXAM, token, FormalExamlActivity.this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void response(String result) {
                Utils.log("提交答案========" + result, 101);
                dismissWithStatus();
                Boolean isSuccess = DataUtil.checkIsSuccess(result);
                String msgResult = DataUtil.getStringData(result, "msg");
                if (isSuccess) {
                    // On success, the result fields are copied into the intent for
                    // FormalExamResult; exam_time is formatted by DateTimeUtil.getTime before it
                    // is passed.
                    String data = DataUtil.getData(result, "data");
                    int pass_Score = DataUtil.getIntegerData(data, "pass_score");
                    int examtime = DataUtil.getIntegerData(data, "exam_time");
                    int is_pass = DataUtil.getIntegerData(data, "is_pass");
                    String realname = DataUtil.getStringData(data, "realname");
                    int is_paystauts = DataUtil.getIntegerData(data, "is_paystauts");
                    int pay_money = DataUtil.getIntegerData(data, "pay_money");
                    String photo = DataUtil.getStringData(data, "photo");

                    Intent intent = new Intent(FormalExamlActivity.this, FormalExamResult.class);
                    intent.putExtra("pass_score", "" + pass_Score);
                    intent.putExtra("is_pass", is_pass);
                    intent.putExtra("exam_time", "" + DateTimeUtil.getTime(examtime));
                    intent.putExtra("realname", realname);
                    intent.putExtra("photo", photo);
                    intent.putExtra("is_paystauts", is_paystauts);
                    intent.putExtra("pay_money", pay_money);
                    // The result screen is started before exit() so that the user lands on it when
                    // this screen closes.
                    startActivity(intent);
                    exit();

                } else {
                    // On failure, only the server message is shown; the timer was already stopped
                    // in goResult.
                    Utils.showToast(FormalExamlActivity.this, msgResult, Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void onstart() {
                showWithStatus();
            }

            @Override
            protected void fail(String message) {
                super.fail(message);
                dismissWithStatus();
            }
        });
    }

    private MyConfirmDialog mPromptDialog;
    /**
     * Incremented on each successful verification, including the start one; nextClick uses it to
     * decide whether the between-section check is still needed.
     */
    private int faceNumAlready = 0; //已完成人脸识别的次数
    private String exam_identify;//考试标识
    private int eduid;
    /**
     * Tells submit and onActivityResult which check is running; only "end" leads on to submission.
     */
    private String upload_time = "";//上传类型 start:开始考试,end:表示结束，random表示随机

    private void submit() {
        // Stores the exam id and the check type in preferences before verification starts.
        SharedPreferencesUtil.setParameter("userPlanId", id);
        SharedPreferencesUtil.setParameter("uploadTime", upload_time);
        BaiduVerifyUtils.baiduLiveVerify(FormalExamlActivity.this, new BaiduVerifyListener() {
            @Override
            public void onSuccess(String return_msg) {
                if (mPromptDialog != null && mPromptDialog.isShowing()) {
                    mPromptDialog.dismiss();
                }
                // Counted before the "end" test, so the final check also increases faceNumAlready.
                faceNumAlready++;
                // Only the hand-in check continues to submission; start and random checks just
                // close the prompt and let the exam continue.
                if (!TextUtils.isEmpty(upload_time) && "end".equals(upload_time)) {
                    goResult();
                }
            }

            @Override
            public void onFail(Object failmanager, String errorMsg) {
                // On failure only a toast is shown.
                Utils.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
            }
        }, "1");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1.拍照返回
        if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK) {
            // Continues only when the photo file exists; it then passes the ids, token, photo path
            // and current upload_time to FaceRecognitonActivity under REQUEST_CODE.
            if (file != null && file.exists()) {
                Intent intent = new Intent(FormalExamlActivity.this, FaceRecognitonActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("userid", userid);
                intent.putExtra("photo", file.getAbsolutePath());
                intent.putExtra("token", token);
                intent.putExtra("upload_time", upload_time);
                startActivityForResult(intent, REQUEST_CODE);
            }

        }

    }

    private static final int PHOTO_GRAPH = 121;
    private static final int PAGE_INTO_LIVENESS = 232;

    private CheckLoginUtil.LoginCheckCallback checkCallback = new CheckLoginUtil.LoginCheckCallback() {
        @Override
        public void callback(boolean isExpire, String message) {
            // Reacts only to an expired login while this screen is still active; the prompt is
            // built once and not shown twice.
            if (isExpire && !isFinishing()) {
                if (checkDialog == null) {
                    checkDialog = new MyPromptDialog(
                            FormalExamlActivity.this,
                            "温馨提示", message, listener);
                }
                if (checkDialog != null && !checkDialog.isShowing()) {
                    checkDialog.show();
                }
            }
        }
    };
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkDialog != null && checkDialog.isShowing()) {
                checkDialog.dismiss();
            }
            // Closes this exam screen and MainActivity before opening LoginActivity.
            AppManager.getAppManagerInstance().finishActivity(FormalExamlActivity.class);
            AppManager.getAppManagerInstance().finishActivity(MainActivity.class);
            go2OtherPage(LoginActivity.class);
        }
    };
}
