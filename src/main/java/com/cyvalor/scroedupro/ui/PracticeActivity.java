/*
 * Runs an after-class practice quiz for one course, gated by a face check. onCreate reads the
 * course, plan, token and user, and init shows a dialog that starts the verification in liveFace;
 * only a successful check stores photo_id and calls getData, which loads single-choice,
 * multiple-choice and judgment questions into three lists. The lists form one numbering:
 * refreshQuestion maps the global currentPosition to a list and an index, and the adapter colours
 * the options from the shared answers and currentAnswer maps. Answers are scored once per
 * question, wrong ones are reported by RecordErrors, and the first answer to each question is
 * posted by savePractice.
 */
package com.cyvalor.scroedupro.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyListener;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyUtils;
import com.cyvalor.scroedupro.dialog.MyConfirmDialog;
import com.cyvalor.scroedupro.entity.QuestionEntity;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.BitmapHelp;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.view.MyListView;
import com.cyvalor.scroedupro.view.MyPopuoWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * The layout is attached through the ContentView annotation when ViewUtils.inject(this) runs in
 * onCreate. The activity is also the option list's item click listener.
 */
@ContentView(R.layout.practice_layout)
public class PracticeActivity extends BaseActivity implements AdapterView.OnItemClickListener{


    /**
     * These ViewInject fields stay null until ViewUtils.inject(this) in onCreate, so init and
     * every later method depend on that call running first.
     */
    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.simulate_listview)
    MyListView listview;
    @ViewInject(R.id.exam_category)
    TextView exam_category;
    @ViewInject(R.id.exam_question_num)
    TextView exam_question_num;
    @ViewInject(R.id.exam_question_total)
    TextView exam_question_total;
    @ViewInject(R.id.trueanswerTv)
    TextView trueanswerTv;
    @ViewInject(R.id.youranswerTv)
    TextView youranswerTv;
    @ViewInject(R.id.wrongNumTv)
    TextView wrongNumTv;
    @ViewInject(R.id.rightNumTv)
    TextView rightNumTv;
    @ViewInject(R.id.remarkTv)
    TextView remarkTv;
    @ViewInject(R.id.titleTv)
    TextView titleTv;
    @ViewInject(R.id.duoxuanTv)
    TextView duoxuanTv;
    @ViewInject(R.id.practice_layout)
    LinearLayout practice_layout;
    @ViewInject(R.id.remark_layout)
    LinearLayout remark_layout;
    @ViewInject(R.id.imageIv)
    ImageView imageIv;
    @ViewInject(R.id.error_layout)
    LinearLayout error_layout;
    @ViewInject(R.id.simulation_exam_last)
    TextView simulation_exam_last;
    @ViewInject(R.id.show_my_pop_layout)
    LinearLayout show_my_pop_layout;

    /**
     * Has no data of its own: it reads datas, data, answers, currentAnswer and
     * currenQuestionCategory from the activity on every row it draws.
     */
    private SimulationExamAdapter adapter;

    private String course_id;

    /**
     * Global numbering runs through radioList first, then multipleList, then judgmentList. Each
     * starts as an empty list in init and is replaced only by a non-empty server array, so their
     * sizes can always be added.
     */
    private List<QuestionEntity> radioList,multipleList,judgmentList;

    private MyConfirmDialog dialog;


    /**
     * 1 means single choice, 2 multiple choice, 3 judgment. refreshQuestion sets it, and
     * onItemClick, saveAnswer and the adapter branch on it.
     */
    private int currenQuestionCategory;

    /**
     * Maps an option row index (0 to 7) to its letter for the question on screen. refreshQuestion
     * clears it and refills it from answers, and for an unsubmitted multiple-choice question it
     * holds the current selections.
     */
    private Map<Integer, String> currentAnswer;
    /**
     * Maps a global question position to the sorted letters given for it. A key here marks the
     * question as answered: later taps are ignored, the row colouring switches to right/wrong, and
     * the score is not counted again.
     */
    private Map<Integer, String> answers;

    /**
     * currentPosition runs from 0 to totalNum - 1 across all three lists, and coursePosition is
     * the index inside the current list. With 3 single, 2 multiple and 4 judgment questions,
     * position 4 is multipleList[1].
     */
    private int currentPosition = 0;
    int coursePosition = 0;
    /**
     * Codes for handler. REFRESH_TIME shows a warning with msg.obj as its text and calls exit() on
     * confirm; EXAM_OVER shows a network error dialog that only dismisses.
     */
    private final int REFRESH_TIME = 1;
    private final int EXAM_OVER = 2;
    private MyConfirmDialog mExitDialog;
    /**
     * Sum of the three list sizes, set only after a fetch that returned at least one question; it
     * stays 0 before that.
     */
    private int totalNum;
    /**
     * The question on screen, picked by refreshQuestion. calculateResult(String) scores against it
     * and the adapter reads its answer, remark and options.
     */
    private QuestionEntity data;
    /**
     * Each counter changes at most once per question, because both answer paths score only when
     * answers has no entry yet for currentPosition.
     */
    private int rightNum = 0;
    private int wrongNum = 0;
    /**
     * Option texts of the current question and the adapter's backing list. init swaps the null for
     * an empty list before the adapter is attached, since getCount calls datas.size().
     */
    private List<String> datas = null;

    private String userid;
    private String token;
    /**
     * Set only by a successful face check; savePractice posts nothing while it is null.
     */
    private String photo_id;
    private int user_planId;
    private BitmapUtils bitmapUtils;
    // 显示提示信息或网络错误的对话框
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Callback runs on the main thread, because the Handler was built in a field
            // initializer while the activity was created. This lets the network callback in
            // getData hand dialog work to it.
            switch (msg.what) {
                case REFRESH_TIME:
                    // msg.obj must be non-null here because toString() is called on it. Confirming
                    // this warning closes the practice through exit().
                    SweetAlertDialog pDialog = new SweetAlertDialog(PracticeActivity.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.
                            setTitleText("温馨提示")
                            .setContentText(msg.obj.toString())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    exit();
                                }
                            });
                    pDialog.show();
                    break;
                case EXAM_OVER:
                    SweetAlertDialog softDialog = new SweetAlertDialog(PracticeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    softDialog.setTitleText("抱歉，网络请求错误!").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    });
                    softDialog.show();
                    break;
            }
            // Returning false lets Handler call its own handleMessage too, which is not overridden
            // here and adds nothing.
            return false;
        }
    });
    private List<QuestionEntity> mydatas = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // userplanid falls back to 0 when the intent lacks it, and savePractice sends that value
        // as a string.
        course_id = getIntent().getStringExtra("course_id");
        token = SharedPreferencesUtil.getStringData("token");
        userid = SharedPreferencesUtil.getStringData("userid");
        user_planId = getIntent().getIntExtra("userplanid",0);
        init();
    }

    /**
     * Builds the lists, maps and adapter before anything can draw, then blocks on the verification
     * dialog. Questions are not requested until liveFace succeeds.
     */
    private void init() {
        title.setText("课后练习");
        rLeft.setVisibility(View.VISIBLE);
        rLeft.setOnClickListener(this);

        // Empty lists rather than null keep refreshQuestion and calculateResult() from failing on
        // size() when a category is missing from the server data.
        radioList = new ArrayList<>();
        multipleList = new ArrayList<>();
        judgmentList = new ArrayList<>();
        datas = new ArrayList<>();
        bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
        adapter = new SimulationExamAdapter();
        listview.setAdapter(adapter);
        currenQuestionCategory = 1;
        currentAnswer = new HashMap<Integer, String>();
        answers = new HashMap<Integer, String>();

        bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
        listview.setOnItemClickListener(this);
        duoxuanTv.setOnClickListener(this);

        // Confirm starts liveFace but leaves this dialog open; it is dismissed only on a
        // successful check, so a failed check can be retried. Cancel closes the activity.
        mAlertDialog = new SweetAlertDialog(this).setTitleText("温馨提示")
                .setContentText("课后练习将记入学时,请先进行身份验证").setConfirmText("确定")
                .setCancelText("取消")
                .setConfirmClickListener(sDialog -> liveFace())
                .setCancelClickListener(sDialog -> {
                    sDialog.dismiss();
                    finish();
                });
        // With both flags off, neither the back key nor an outside touch can dismiss the dialog,
        // so the user must choose confirm or cancel.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();


    }

    private SweetAlertDialog mAlertDialog;

    /**
     * BaseActivity's handler runs first. Then the back arrow asks for exit confirmation and
     * duoxuanTv submits the selected multiple-choice answer.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rLeft:
                isExit();
                break;
            case R.id.duoxuanTv:
                saveAnswer();
                break;
        }
    }

    /**
     * On success the verification order matters: photo_id is stored before getData, so answers
     * given later can be posted by savePractice. On failure the message is toasted and the
     * verification dialog stays up.
     */
    @SuppressLint("CheckResult")
    private void liveFace(){
        BaiduVerifyUtils.baiduLiveVerify(PracticeActivity.this, new BaiduVerifyListener() {
            @Override
            public void onSuccess(String fileUrl) {

                // Reads the imgUrl field out of the string returned by the verification.
                photo_id = DataUtil.getStringData(fileUrl,"imgUrl");

                mAlertDialog.dismiss();

                dismissWithStatus();

                getData(course_id,token);

            }

            @Override
            public void onFail(Object o, String s) {
                dismissWithStatus();
                Utils.showToast(mContext,s,Toast.LENGTH_SHORT);
            }
        }, "3");
    }

    /**
     * Posts a practice record for one question together with the user, plan id and verification
     * photo. Callers invoke it only while the question's isFrist flag is set, then clear the flag.
     */
    private void savePractice(String question_id) {
        if (photo_id != null){
            List<NameValuePair> datas = DataService.savePractice(userid,""+user_planId,photo_id,question_id,1);
            HttpUtilsImpl practiceRequest = new HttpUtilsImpl(datas);
            practiceRequest.sendPost(Constant.SAVE_PRACTICE, token, PracticeActivity.this, new HttpUtilsImpl.ResponseCallBack() {
                @Override
                protected void onstart() {

                }

                @Override
                protected void response(String result) {
                    // The reply is parsed but nothing on screen depends on it. Only a transport
                    // failure reaches the user, as a toast.
                    Boolean ok = DataUtil.checkIsSuccess(result);
                    String msg = DataUtil.getStringData(result,"msg");

                }

                @Override
                protected void fail(String msg) {
                    super.fail(msg);
                    Utils.showToast(mContext,msg,Toast.LENGTH_SHORT);
                }
            });
        }

    }

    /**
     * The parameters shadow the fields of the same names. The Message is created once, and each
     * response sends it at most once.
     */
    private void getData(String course_id, String token) {
        List<NameValuePair> list = DataService.practicequestions(course_id);
        HttpUtilsImpl practicequestions = new HttpUtilsImpl(list);
        final Message msg = new Message();
        practicequestions.sendPost(Constant.practicequestions, token, PracticeActivity.this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
                // The loading status shown here is hidden in both response and fail.
                showWithStatus();
            }

            @Override
            protected void response(String result) {
                Utils.log("practice result=="+result,101);
                Boolean ok = DataUtil.checkIsSuccess(result);
                String reason = DataUtil.getData(result, "msg");
                if (ok) {
                    // The server groups questions under data: radio for single choice, checkbox
                    // for multiple choice and select for judgment.
                    String data = DataUtil.getStringData(result,"data");
                    String radiosStr = DataUtil.getStringData(data,"radio");
                    String multiplesStr = DataUtil.getStringData(data,"checkbox");
                    String judgmentStr = DataUtil.getStringData(data,"select");

                    int examTime = DataUtil.getIntegerData(data,"exam_time");

                    practice_layout.setVisibility(View.VISIBLE);

                    // A missing, empty or "[]" array keeps the previous empty list. A parse that
                    // yields null is caught by the null checks before totalNum is computed.
                    if (!TextUtils.isEmpty(radiosStr) && !"[]".equals(radiosStr))
                    radioList = JSON.parseArray(radiosStr,QuestionEntity.class);

                    if (!TextUtils.isEmpty(multiplesStr) && !"[]".equals(multiplesStr))
                    multipleList = JSON.parseArray(multiplesStr,QuestionEntity.class);

                    if (!TextUtils.isEmpty(judgmentStr) && !"[]".equals(judgmentStr))
                    judgmentList = JSON.parseArray(judgmentStr,QuestionEntity.class);

                    // With all three lists present and not all empty, the total is their combined
                    // size and the question at currentPosition is shown.
                    if (radioList != null && multipleList != null && judgmentList != null
                            && radioList.size() + multipleList.size() + judgmentList.size() > 0){
                        totalNum = radioList.size() + multipleList.size() + judgmentList.size();
                        refreshQuestion();
                    }else {
                        // No questions at all: the warning dialog shows and exits on confirm, so
                        // the empty quiz is never drawn.
                        msg.what = REFRESH_TIME;
                        msg.obj = "获取试题失败";
                        handler.sendMessage(msg);
                    }

                }else {
                    // A server refusal with a message gets the same exit-on-confirm dialog.
                    // Without a message only a toast appears and the activity stays open.
                    if (!TextUtils.isEmpty(reason)){
                        msg.what = REFRESH_TIME;
                        msg.obj = reason;
                        handler.sendMessage(msg);
                    }else {
                        Utils.showToast(PracticeActivity.this,"很抱歉，该地区没有开放此功能！",Toast.LENGTH_LONG);
                    }
                }

                // Runs after every branch so the loading status never outlives the response.
                dismissWithStatus();
            }

            // Hides the loading status first, then leaves error reporting to the base callback.
            @Override
            protected void fail(String msg) {
                dismissWithStatus();

                super.fail(msg);
            }
        });
    }





    /**
     * Dismisses any dialog still showing so it does not outlive the activity's window. The fields
     * are then nulled so isExit would build a fresh dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        mExitDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }



    /**
     * Going back needs no answer. At position 0 nothing happens, and the button is hidden there by
     * refreshQuestion.
     */
    @OnClick(R.id.simulation_exam_last)
    public void lastClick(View v) {
        if (currentPosition > 0) {
            currentPosition--;
            refreshQuestion();
            questionCategoryHint();
        }

    }

    /**
     * Advancing needs something in currentAnswer. For an answered question refreshQuestion has
     * refilled it from answers, so revisiting lets the user move on; for an untouched one a toast
     * asks for a choice.
     */
    @OnClick(R.id.simulation_exam_next)
    public void nextClick(View v) {
        if (currentPosition < totalNum - 1) {
            if (currentAnswer.size() == 0) {
                Utils.showToast(PracticeActivity.this, "请选择答案", Toast.LENGTH_SHORT);
            } else {
                currentPosition++;
                refreshQuestion();
                questionCategoryHint();
            }
        } else {
            // On the last question the screen is redrawn in place and a toast says it is the last
            // one.
            refreshQuestion();
            Utils.showToast(PracticeActivity.this, "已经是最后一题了", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Sorts the characters ascending by exchange, so any order of the same letters gives one
     * string: "CAB" and "BCA" both become "ABC". calculateResult compares answers with equals, so
     * this ordering matters. An empty string returns "".
     */
    public String bubbleSort(String element) {
        char[] elemt = element.toCharArray();
        String item = "";
        for (int i = 0; i < elemt.length; i++) {
            for (int j = i + 1; j < elemt.length; j++) {
                if (elemt[i] > elemt[j]) {
                    char temp = 0;
                    temp = elemt[i];
                    elemt[i] = elemt[j];
                    elemt[j] = temp;
                }
            }
        }
        for (int k = 0; k < elemt.length; k++) {
            item += elemt[k];
        }

        return item;
    }

    /**
     * Redraws the question at currentPosition. With 3 single, 2 multiple and 4 judgment questions
     * (totalNum 9), position 4 falls in [3, 5) and becomes category 2 with coursePosition 1, while
     * position 6 falls in [5, 9) and becomes category 3 with coursePosition 1.
     */
    private void refreshQuestion() {
        // currentAnswer is rebuilt for the new position before the adapter is notified, so
        // selections from the previous question never show on this one.
        currentAnswer.clear();
        getAnswer();
        data = null;

            if (currentPosition < radioList.size()) {  //单选
                coursePosition = currentPosition;
                currenQuestionCategory = 1;
                duoxuanTv.setVisibility(View.GONE);
            } else if (currentPosition >= radioList.size() && currentPosition < radioList.size() + multipleList.size()) {   //多选
                coursePosition = currentPosition - radioList.size();
                currenQuestionCategory = 2;
                // The submit button appears only for a multiple-choice question that has not been
                // submitted yet. Single-choice and judgment questions are saved on the tap itself.
                if (!answers.containsKey(currentPosition)) {
                    duoxuanTv.setVisibility(View.VISIBLE);
                } else {
                    duoxuanTv.setVisibility(View.GONE);
                }
            } else if ( currentPosition >= radioList.size() + multipleList.size() && currentPosition < totalNum) {  //判断
                coursePosition = currentPosition - (radioList.size() + multipleList.size() );
                currenQuestionCategory = 3;
                duoxuanTv.setVisibility(View.GONE);
            }

        if (currenQuestionCategory == 1 ) {  //单选
            data = radioList.get(coursePosition);
            exam_category.setText("单选");
        } else if (currenQuestionCategory == 2) {  //多选
            data = multipleList.get(coursePosition);
            exam_category.setText("多选");
        }  else if (currenQuestionCategory == 3) {   //判断
            data = judgmentList.get(coursePosition);
            exam_category.setText("判断");
        }


        // The counter is 1-based, so position 0 shows "1" over "/totalNum".
        exam_question_num.setText("" + (currentPosition + 1));
        exam_question_total.setText("/" + totalNum);

        titleTv.setText("            " + (currentPosition + 1) + ", " + data.getName());
        if (currentPosition == 0) {
            simulation_exam_last.setVisibility(View.GONE);
        } else {
            simulation_exam_last.setVisibility(View.VISIBLE);
        }
        // The picture view is shown only when the question has an image URL, and is hidden
        // otherwise so a previous question's image does not remain.
        if (!TextUtils.isEmpty(data.getImg_url())) {
            bitmapUtils.display(imageIv, data.getImg_url());
            imageIv.setVisibility(View.VISIBLE);
        } else {
            imageIv.setVisibility(View.GONE);
        }
        // The options are swapped before notifyDataSetChanged, so the rows are rebuilt for this
        // question.
        datas = data.getItem();

        adapter.notifyDataSetChanged();
        Utils.setListViewHeightBasedOnChildren(listview);

    }

    /**
     * Turns the saved letters back into row indices so they match adapter positions. For example,
     * "AC" becomes {0: "A", 2: "C"}. Only letters A to H are recognised.
     */
    private void getAnswer() {
        if (answers.containsKey(currentPosition)) {
            if (answers.get(currentPosition).contains("A")) {
                currentAnswer.put(0, "A");
            }
            if (answers.get(currentPosition).contains("B")) {
                currentAnswer.put(1, "B");
            }
            if (answers.get(currentPosition).contains("C")) {
                currentAnswer.put(2, "C");
            }
            if (answers.get(currentPosition).contains("D")) {
                currentAnswer.put(3, "D");
            }
            if (answers.get(currentPosition).contains("E")) {
                currentAnswer.put(4, "E");
            }
            if (answers.get(currentPosition).contains("F")) {
                currentAnswer.put(5, "F");
            }
            if (answers.get(currentPosition).contains("G")) {
                currentAnswer.put(6, "G");
            }
            if (answers.get(currentPosition).contains("H")) {
                currentAnswer.put(7, "H");
            }
        }
    }

    /**
     * Used for single-choice and judgment taps. It stores the answer under the current global
     * position and then scores it.
     */
    private void saveAnswer(String answer) {
        if (answer.length() > 1){
            answer = bubbleSort(answer);
        }
        answers.put(currentPosition, answer);
        Utils.log("saveAnswers===" + answers.toString(), 101);
        calculateResult(answer);
    }

    /**
     * Submits a multiple-choice selection. At least two options must be chosen; with fewer, a
     * toast says this is a multiple-choice question.
     */
    private void saveAnswer() {
        if (currentAnswer.size() >= 2) {
            String answer = "";
            // HashMap iteration order is not guaranteed, so the letters may come out unordered.
            // For example, {2: "C", 0: "A", 3: "D"} could give "CAD", which the sort below turns
            // into "ACD".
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

            if (answer.length() > 1){
                answer = bubbleSort(answer);
            }

            // Only the first submission is stored and scored. It also hides the submit button and
            // redraws the rows in answered colours.
            if (!answers.containsKey(currentPosition)){
                answers.put(currentPosition, answer);
                calculateResult(answer);
                duoxuanTv.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }


            // The practice record is posted once per question through the entity's isFrist flag,
            // even if the user submits again.
            if (currenQuestionCategory == 2){
                QuestionEntity e = multipleList.get(coursePosition);
                int id = e.getId();
                if (e.isFrist()){
                    savePractice(""+id);
                    e.setFrist(false);
                }

            }

        } else {
            Utils.showToast(PracticeActivity.this, "当前题目是多选", Toast.LENGTH_SHORT);
        }
    }

    /**
     * An exact string match against the true answer counts as right. Anything else counts as wrong
     * and is reported through RecordErrors with type "1". If no question is loaded, the counters
     * are only redrawn.
     */
    private void calculateResult(String answer) {
        if (data != null){
            if (answer.equals(data.getTrue_answer())) {
                rightNum += 1;
            } else {
                wrongNum += 1;
                RecordErrors(""+data.getId(),"1");
            }
        }
        wrongNumTv.setText("" + wrongNum);
        rightNumTv.setText("" + rightNum);
    }

    /**
     * For single choice and judgment the first tap is final: it saves, scores and recolours. For
     * multiple choice a tap toggles that row in currentAnswer, and nothing is saved until
     * duoxuanTv is pressed. Row positions above 7 add nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ( currenQuestionCategory == 1 || currenQuestionCategory == 3) {
            // Once the question has an entry in answers, further taps leave the answer and score
            // unchanged.
            if (!answers.containsKey(currentPosition)) {
                currentAnswer.clear();
                if (position == 0) {
                    currentAnswer.put(position, "A");
                    saveAnswer("A");
                } else if (position == 1) {
                    currentAnswer.put(position, "B");
                    saveAnswer("B");
                } else if (position == 2) {
                    currentAnswer.put(position, "C");
                    saveAnswer("C");
                } else if (position == 3) {
                    currentAnswer.put(position, "D");
                    saveAnswer("D");
                } else if (position == 4) {
                    currentAnswer.put(position, "E");
                    saveAnswer("E");
                } else if (position == 5) {
                    currentAnswer.put(position, "F");
                    saveAnswer("F");
                } else if (position == 6) {
                    currentAnswer.put(position, "G");
                    saveAnswer("G");
                } else if (position == 7) {
                    currentAnswer.put(position, "H");
                    saveAnswer("H");
                }

                adapter.notifyDataSetChanged();
            }
        } else {
            // After a multiple-choice question is submitted, toggling still changes currentAnswer,
            // but the adapter draws the rows from answers, so the display does not change.
            if (currentAnswer.containsKey(position)) {
                currentAnswer.remove(position);
            } else {
                if (position == 0) {
                    currentAnswer.put(position, "A");

                } else if (position == 1) {
                    currentAnswer.put(position, "B");
                } else if (position == 2) {
                    currentAnswer.put(position, "C");
                } else if (position == 3) {
                    currentAnswer.put(position, "D");
                } else if (position == 4) {
                    currentAnswer.put(position, "E");
                } else if (position == 5) {
                    currentAnswer.put(position, "F");
                } else if (position == 6) {
                    currentAnswer.put(position, "G");
                } else if (position == 7) {
                    currentAnswer.put(position, "H");
                }
                Utils.log("多選==" + currentAnswer.toString(), 101);
            }
            adapter.notifyDataSetChanged();
        }

        // Single-choice and judgment questions post their practice record on the first tap.
        // Multiple-choice ones do it on submit in saveAnswer().
        if (currenQuestionCategory == 1) {
            QuestionEntity e = radioList.get(coursePosition);
            int questionId = e.getId();
            if (e.isFrist()){
                savePractice(""+questionId);
                e.setFrist(false);
            }

        } else if (currenQuestionCategory == 3){
            QuestionEntity e = judgmentList.get(coursePosition);
            int questionId = e.getId();
            if (e.isFrist()){
                savePractice(""+questionId);
                e.setFrist(false);
            }
        }


    }


    /**
     * The confirmation dialog is built once and reused. Cancel only dismisses it; confirm
     * dismisses it and then calls exit().
     */
    private void isExit() {
        if (mExitDialog == null) {
            mExitDialog = new MyConfirmDialog(this, "温馨提示",
                    "尊敬的驾驶员朋友, 您是否要退出", "取消", "确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //取消
                    if (mExitDialog != null && mExitDialog.isShowing()) {
                        mExitDialog.dismiss();
                    }

                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //确定
                    if (mExitDialog != null && mExitDialog.isShowing()) {
                        mExitDialog.dismiss();
                    }
                    exit();
                }
            });
        }

        // The showing check keeps a repeated back press from calling show() on a dialog that is
        // already open.
        if (mExitDialog != null && !mExitDialog.isShowing()) {
            mExitDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit();
            // Returning true consumes the back key, so it always goes through the exit
            // confirmation instead of closing the screen directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Opens the answer-sheet popup built by calculateResult().
     */
    @OnClick(R.id.show_my_pop_layout)
    public void showPop(View v) {
        calculateResult();

    }


    /**
     * Builds the popup list from every global position. It tags each entity with a zero-based
     * category (0 single, 1 multiple, 2 judgment, unlike the 1 to 3 of currenQuestionCategory),
     * its index, and myAnswer. myAnswer is the true answer when right, the saved answer when
     * wrong, and "" when unanswered.
     */
    private void calculateResult() {
        mydatas = new ArrayList<>();
        if (mydatas != null && mydatas.size() > 0) {
            mydatas.clear();
        }
        for (int i = 0; i < totalNum; i++) {
            QuestionEntity item = null;
            //单选题
            if (i < radioList.size()) {
                // The entities are changed in place, so the same objects in the three lists carry
                // the category, index and myAnswer set here.
                item = radioList.get(i);
                item.setCategory(0);
            } else if (i >= radioList.size() && i < radioList.size() + multipleList.size()) { //多选题
                item = multipleList.get(i - radioList.size());
                item.setCategory(1);
            } else if (i >= radioList.size() + multipleList.size() && i < totalNum) {
                item = judgmentList.get(i  - radioList.size() - multipleList.size());
                item.setCategory(2);
            }

            if (!TextUtils.isEmpty(answers.get(i)) && answers.get(i).equals(item.getTrue_answer())) { //答对
                item.setIndex(i);
                item.setMyAnswer(item.getTrue_answer());

            } else if (!TextUtils.isEmpty(answers.get(i)) && !answers.get(i).equals(item.getTrue_answer())) { //答错
                item.setIndex(i);
                item.setMyAnswer(answers.get(i));

            } else { //未答
                item.setIndex(i);
                item.setMyAnswer("");

            }

            // The list size equals i at each step, so this inserts at the end.
            mydatas.add(i,item);

        }

        //显示PopupWindow
        if (mydatas != null && mydatas.size() > 0){
             // The popup receives the 1-based current number and the running totals. With totalNum
             // 0 the list is empty and a toast asks the user to answer instead.
             new MyPopuoWindow(PracticeActivity.this,mydatas,callback,currentPosition + 1,""+rightNum,""+ wrongNum)
                    .showAtLocation(show_my_pop_layout, Gravity.BOTTOM, 0, 0);
        }else {
            Utils.showToast(PracticeActivity.this,"请答题",Toast.LENGTH_SHORT);
        }

    }

    /**
     * Receives choices made in the popup.
     */
    private MyPopuoWindow.Callback callback = new MyPopuoWindow.Callback(){

        // Jumps to the position chosen in the popup and redraws that question.
        @Override
        public void setPosition(int position) {
            currentPosition = position;

            refreshQuestion();
        }

        // Only logs; submitting from the popup does not change anything here.
        @Override
        public void handExam(){
            Utils.log("交卷===============",101);

        }
    };



    /**
     * Draws one row per option text in datas. Each row gets a letter label and colours that depend
     * on whether the current question is answered, and whether this option is correct, chosen or
     * selected.
     */
    public class SimulationExamAdapter extends BaseAdapter {

        /**
         * A field, not a local, so it keeps the last answered question's letters while an
         * unanswered question is drawn.
         */
        String myAnswers = "";

        public SimulationExamAdapter() {
            super();
        }

        /**
         * Depends on datas being non-null, which init and refreshQuestion both ensure.
         */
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
            View view;
            ViewHolder h;


            // Recycled rows reuse their ViewHolder from the tag, so colours and labels set for an
            // earlier row can carry over unless a branch below resets them.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.practice_adapter_layout, null);
                h = new ViewHolder();
                ViewUtils.inject(h, view);
                view.setTag(h);
            } else {
                view = convertView;
                h = (ViewHolder) view.getTag();
            }


            // Letters are assigned by row position for 2 to 8 options. The colouring below reads
            // the letter back as orderStr, so it must be set before that step; with 1 or more than
            // 8 options the label is left as it was.
            if (getCount() == 2) {
                if (position == 0) {
                    h.order.setText("A");
                } else if (position == 1) {
                    h.order.setText("B");
                }
            }

            if (getCount() == 3) {
                if (position == 0) {
                    h.order.setText("A");
                } else if (position == 1) {
                    h.order.setText("B");
                } else if (position == 2) {
                    h.order.setText("C");
                }
            }
            if (getCount() == 4) {
                if (position == 0) {
                    h.order.setText("A");
                } else if (position == 1) {
                    h.order.setText("B");
                } else if (position == 2) {
                    h.order.setText("C");
                } else if (position == 3) {
                    h.order.setText("D");
                }
            } else if (getCount() == 5) {
                if (position == 0) {
                    h.order.setText("A");
                } else if (position == 1) {
                    h.order.setText("B");
                } else if (position == 2) {
                    h.order.setText("C");
                } else if (position == 3) {
                    h.order.setText("D");
                } else if (position == 4) {
                    h.order.setText("E");
                }
            } else if (getCount() == 6) {
                if (position == 0) {
                    h.order.setText("A");
                } else if (position == 1) {
                    h.order.setText("B");
                } else if (position == 2) {
                    h.order.setText("C");
                } else if (position == 3) {
                    h.order.setText("D");
                } else if (position == 4) {
                    h.order.setText("E");
                } else if (position == 5) {
                    h.order.setText("F");
                }
            } else if (getCount() == 7) {
                if (position == 0) {
                    h.order.setText("A");
                } else if (position == 1) {
                    h.order.setText("B");
                } else if (position == 2) {
                    h.order.setText("C");
                } else if (position == 3) {
                    h.order.setText("D");
                } else if (position == 4) {
                    h.order.setText("E");
                } else if (position == 5) {
                    h.order.setText("F");
                } else if (position == 6) {
                    h.order.setText("G");
                }
            } else if (getCount() == 8) {
                if (position == 0) {
                    h.order.setText("A");
                } else if (position == 1) {
                    h.order.setText("B");
                } else if (position == 2) {
                    h.order.setText("C");
                } else if (position == 3) {
                    h.order.setText("D");
                } else if (position == 4) {
                    h.order.setText("E");
                } else if (position == 5) {
                    h.order.setText("F");
                } else if (position == 6) {
                    h.order.setText("G");
                } else if (position == 7) {
                    h.order.setText("H");
                }
            }


            // An empty option text leaves whatever text the row already had.
            String item = datas.get(position);
            if (!TextUtils.isEmpty(item)) {
                h.text.setText(item);
            }

            // 单选、判断
            if ( currenQuestionCategory == 1 || currenQuestionCategory == 3) {
                // For an answered single or judgment question, myAnswers takes the saved answer of
                // this question on every row.
                if (answers.containsKey(currentPosition)) { //已经做过的题目
                    // orderStr is this row's letter and is looked up inside both the true answer
                    // and the user's answer.
                    String orderStr = h.order.getText().toString();
                    myAnswers = answers.get(currentPosition);

                    // The error panel follows the whole question's result, so each row sets it to
                    // the same value.
                    if (!myAnswers.equals(data.getTrue_answer())){
                        error_layout.setVisibility(View.VISIBLE);
                    }else {
                        error_layout.setVisibility(View.GONE);
                    }
                    // Given a true answer of "AC" and a user answer of "AB", row A is green
                    // (correct), B shows the fail icon in red, C is green as the answer that was
                    // missed, and D stays neutral. With a right answer, only the correct rows turn
                    // green.
                    if (myAnswers.equals(data.getTrue_answer()) && data.getTrue_answer().contains(orderStr)) {
                        h.order.setBackgroundResource(R.mipmap.ic_round_green);
                        h.order.setTextColor(Color.parseColor("#ffffff"));
                        h.text.setTextColor(Color.parseColor("#09c800"));

                    } else if (myAnswers.equals(data.getTrue_answer()) && !data.getTrue_answer().contains(orderStr)) {
                        h.order.setBackgroundResource(R.mipmap.ic_round_white);
                        h.order.setTextColor(Color.parseColor("#4d4d4d"));
                        h.text.setTextColor(Color.parseColor("#4d4d4d"));
                        h.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
                    } else if (!myAnswers.equals(data.getTrue_answer()) && data.getTrue_answer().contains(orderStr)) {
                        h.order.setBackgroundResource(R.mipmap.ic_round_green);
                        h.order.setTextColor(Color.parseColor("#ffffff"));
                        h.text.setTextColor(Color.parseColor("#09c800"));
                    } else if (!myAnswers.equals(data.getTrue_answer()) && myAnswers.contains(orderStr)) {
                        // The fail icon replaces the letter, so the label is cleared. A recycled
                        // row gets its letter back only through the labelling above.
                        h.order.setBackgroundResource(R.mipmap.fail);
                        h.text.setTextColor(Color.parseColor("#e84340"));
                        h.order.setText("");
                    } else {
                        h.order.setBackgroundResource(R.mipmap.ic_round_white);
                        h.order.setTextColor(Color.parseColor("#4d4d4d"));
                        h.text.setTextColor(Color.parseColor("#4d4d4d"));
                        h.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
                    }

                } else { //没有做过的题目
                    error_layout.setVisibility(View.GONE);
                    h.order.setBackgroundResource(R.mipmap.ic_round_white);
                    h.order.setTextColor(Color.parseColor("#4d4d4d"));
                    h.text.setTextColor(Color.parseColor("#4d4d4d"));
                    h.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
                }
            } else if (currenQuestionCategory == 2) {  //多选
                // The answered case uses the same colouring rules as single choice and judgment.
                // An unanswered question shows the rows currently selected in currentAnswer in
                // blue.
                if (answers.containsKey(currentPosition)) { //已经做过的题目
                    String orderStr = h.order.getText().toString();
                    myAnswers = answers.get(currentPosition);
                    if (!myAnswers.equals(data.getTrue_answer())){
                        error_layout.setVisibility(View.VISIBLE);
                    }else {
                        error_layout.setVisibility(View.GONE);
                    }
                    if (myAnswers.equals(data.getTrue_answer()) && data.getTrue_answer().contains(orderStr)) {
                        h.order.setBackgroundResource(R.mipmap.ic_round_green);
                        h.order.setTextColor(Color.parseColor("#ffffff"));
                        h.text.setTextColor(Color.parseColor("#09c800"));

                    } else if (myAnswers.equals(data.getTrue_answer()) && !data.getTrue_answer().contains(orderStr)) {
                        h.order.setBackgroundResource(R.mipmap.ic_round_white);
                        h.order.setTextColor(Color.parseColor("#4d4d4d"));
                        h.text.setTextColor(Color.parseColor("#4d4d4d"));
                        h.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
                    } else if (!myAnswers.equals(data.getTrue_answer()) && data.getTrue_answer().contains(orderStr)) {
                        h.order.setBackgroundResource(R.mipmap.ic_round_green);
                        h.order.setTextColor(Color.parseColor("#ffffff"));
                        h.text.setTextColor(Color.parseColor("#09c800"));
                    } else if (!myAnswers.equals(data.getTrue_answer()) && myAnswers.contains(orderStr)) {
                        h.order.setBackgroundResource(R.mipmap.fail);
                        h.text.setTextColor(Color.parseColor("#e84340"));
                        h.order.setText("");
                    } else {
                        h.order.setBackgroundResource(R.mipmap.ic_round_white);
                        h.order.setTextColor(Color.parseColor("#4d4d4d"));
                        h.text.setTextColor(Color.parseColor("#4d4d4d"));
                        h.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
                    }

                } else { //没有做过的题目

                    // Selection is drawn from currentAnswer, which onItemClick toggles, so
                    // unsubmitted choices stay visible until refreshQuestion clears them.
                    if (currentAnswer.containsKey(position)) {
                        h.order.setBackgroundResource(R.mipmap.ic_round_blue);
                        h.order.setTextColor(0xFFFFFFFF);
                        h.text.setTextColor(Color.parseColor("#3391e8"));

                    } else {
                        error_layout.setVisibility(View.GONE);
                        h.order.setBackgroundResource(R.mipmap.ic_round_white);
                        h.order.setTextColor(Color.parseColor("#4d4d4d"));
                        h.text.setTextColor(Color.parseColor("#4d4d4d"));
                        h.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
                    }

                }
            }

			// The answer panel always shows the current question's true answer. The user's answer
			// is written only when myAnswers is non-empty, so the text can remain from an earlier
			// question.
			trueanswerTv.setText(data.getTrue_answer());
            if (!TextUtils.isEmpty(myAnswers)){
                youranswerTv.setText(myAnswers);
            }

            // The remark is shown when the question carries one, and hidden otherwise.
            if (!TextUtils.isEmpty(data.getRemark())){
                remark_layout.setVisibility(View.VISIBLE);
                remarkTv.setText("该题的详情:  " + data.getRemark());

            } else {
                remark_layout.setVisibility(View.GONE);
            }
            notifyDataSetChanged();


            return view;
        }

        /**
         * Filled by ViewUtils.inject(h, view) when a row is first inflated.
         */
        class ViewHolder {
            @ViewInject(R.id.option_item_layout)
            private LinearLayout layout;

            @ViewInject(R.id.option_item_option)
            private TextView order;

            @ViewInject(R.id.option_item_text)
            private TextView text;
        }

    }

    // 记录错题
    private void RecordErrors(String questionId, String type) {
        // Sends the question id, the type and the user id to the error-question endpoint. Both the
        // reply and any failure are only logged, beyond the base callback's own handling.
        List<NameValuePair> list = DataService.recordErros(questionId,type,userid);
        HttpUtilsImpl errorsRequest = new HttpUtilsImpl(list);
        errorsRequest.sendPost(Constant.seterrorquestions, token, PracticeActivity.this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
            }

            @Override
            protected void response(String result) {
                Utils.log("记录错题result=="+result,101);

            }

            @Override
            protected void fail(String msg) {
                super.fail(msg);
                Utils.log("记录错题fail=="+msg,101);
            }
        });
    }


    

    private void questionCategoryHint(){
    }

}
