/*
 * Runs a timed practice exam that first requires a face liveness check, then downloads
 * single-choice, multiple-choice and true/false questions and shows them one at a time. The three
 * lists are reached through one running index, currentPosition. Saved answers are letter strings
 * in answers, keyed by that index, and currentAnswer mirrors the selection on the question shown
 * so the option adapter can highlight it. A background thread counts examTime down and posts ticks
 * to ExamHandler. When time runs out or the user confirms, answers become JSON, are posted with
 * the elapsed seconds, and the result page opens.
 */
package com.cyvalor.scroedupro.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.orhanobut.logger.Logger;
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
import com.cyvalor.scroedupro.util.DateTimeUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.view.MyListView;
import com.cyvalor.scroedupro.view.MyPopuoWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟考试页面
 */
@ContentView(R.layout.simulate_layout)
public class SimulationExam extends BaseActivity implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.rLeft)
	RelativeLayout	rLeft;
	@ViewInject(R.id.title)
	TextView title;//主标题
	@ViewInject(R.id.exam_category)
	TextView exam_category;//题目类型
	@ViewInject(R.id.exam_question_num)
	TextView exam_question_num;//题目序号

	@ViewInject(R.id.exam_question_total)
	TextView exam_question_total;//题目题目总数
	@ViewInject(R.id.titleTv)
	TextView titleTv;//题目
	@ViewInject(R.id.imageIv)
	ImageView imageIv;//图片
	@ViewInject(R.id.jiaojuanIv)
	ImageView jiaojuanIv;//交卷
	@ViewInject(R.id.show_my_pop_layout)
	LinearLayout show_my_pop_layout;
	private SimulationExamAdapter adapter;
	@ViewInject(R.id.simulate_listview)
	MyListView listview;
	private BitmapUtils bitmapUtils;//图片加载
	@ViewInject(R.id.simulation_exam_last)
	TextView simulation_exam_last;
	private SweetAlertDialog mAlertDialog;
	@ViewInject(R.id.simulate_layout)
	LinearLayout simulate_layout;
	private List<QuestionEntity> radioList;//单选题
	private List<QuestionEntity> multipleList;//多选题
	private List<QuestionEntity> judgmentList;//判断题
	/**
	 * Option texts of the question on screen; refreshQuestion replaces it with the question's
	 * items and the adapter reads it, so the list is empty until questions load.
	 */
	private List<String>          datas=null;
	private String token;//保存的TOKEN
	private String userid;
	private String planid;  // 选择的计划id，模拟考试使用
	/**
	 * Sum of the three list sizes; valid values of currentPosition are 0 to totalNum - 1.
	 */
	private int totalNum;//总的题数
	private int eduid;//阶段id
	private String id;//此条模拟考试的id
	private String quesid="";//每一级的考题id
	/**
	 * isCountdown keeps TimerThread looping. examTime is the seconds left and totalTime the full
	 * length; both defaults are replaced by the server's exam_time once questions load.
	 */
	private boolean isCountdown = true;
	private int examTime = 2400;
	private int totalTime = 2400;
	/**
	 * Zero-based index at which refreshQuestion asks for a second identity check.
	 */
	private int checkPosition;//到达该题时再次进行身份验证

	private ExamHandler mHandler;
	/**
	 * 1 for single choice, 2 for multiple choice, 3 for true/false; onItemClick uses it to pick
	 * replace or toggle behaviour.
	 */
	private int currenQuestionCategory;//当前类别
	private TimerThread timerThread = null;//计时线程
	/**
	 * Keys are option indexes selected on the shown question; each value repeats its key. Only the
	 * key set is read.
	 */
	private Map<Integer, Integer> currentAnswer;//记录答案
	/**
	 * Keys are global question indexes and values sorted answer letters such as "AC". Its size is
	 * treated as the count of answered questions.
	 */
	private Map<Integer, String>  answers;  // 查看而答案
	private final int REFRESH_TIME = 0x01;
	private final int EXAM_OVER = 0x02;
	/**
	 * "start" for the check before the exam, "random" for the mid-exam check; liveFace stores it
	 * and its success handler loads questions only on "start".
	 */
	private String upload_time = "start";
	/**
	 * Set to 1 by getAnswerToJson when any question has no answer, then sent with the submission.
	 */
	private int overtime=0;         // 是否有未作答的题
	/**
	 * Taken from the verification result and sent back in handAnswer.
	 */
	private String mUserExamId;     // 本次考试的id号
	private MyConfirmDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		userid = getIntent().getStringExtra("userid");
		planid = getIntent().getStringExtra("planid");
		id     = getIntent().getStringExtra("id");
		token  = SharedPreferencesUtil.getStringData("token");
		init();
	}
	private void init() {
		rLeft.setVisibility(View.VISIBLE);
		rLeft.setOnClickListener(this);

		jiaojuanIv.setVisibility(View.VISIBLE);
		radioList = new ArrayList<QuestionEntity>();
		multipleList = new ArrayList<QuestionEntity>();
		judgmentList = new ArrayList<QuestionEntity>();
		datas = new ArrayList<String>();
		bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
		adapter = new SimulationExamAdapter();
		listview.setAdapter(adapter);
		// nextInt(10) gives 0..9, so checkPosition is 20..29, the 21st to 30th question on screen.
		// An exam with 20 or fewer questions never reaches it.
		checkPosition = new Random().nextInt(10) + 20;
		currenQuestionCategory = 1;
		currentAnswer = new HashMap<>();
		answers = new HashMap<>();
		bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
		mHandler = new ExamHandler();
		listview.setOnItemClickListener(this);

		// The same dialog is shown at start and again at checkPosition. Confirm starts face
		// verification; cancel closes the page. Back and outside taps are disabled, so one button
		// must be chosen.
		mAlertDialog = new SweetAlertDialog(this).setTitleText("温馨提示").setContentText(
				"模拟考试将记入学时,请先进行身份验证").setConfirmText("确定").setCancelText("取消").setConfirmClickListener(
				(SweetAlertDialog sweetAlertDialog) -> {
					liveFace();
				}).setCancelClickListener((SweetAlertDialog sweetAlertDialog) -> {
					sweetAlertDialog.dismiss();
				 	finish();
				});
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();

	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rLeft:
				isExit();//返回
				break;
		}
	}
	/**
	 * Plan id and check stage are stored first, then verification runs. The listener receives the
	 * outcome.
	 */
	@SuppressLint("CheckResult")
	private void liveFace() {
		// 保存本次的planid和验证时机
		SharedPreferencesUtil.setParameter("userPlanId", planid);
		SharedPreferencesUtil.setParameter("uploadTime", upload_time);
		BaiduVerifyListener listener = new BaiduVerifyListener() {
			@Override
			public void onSuccess(String result) {
				// 抓拍照片地址
				String imgUrl = DataUtil.getStringData(result, "img_url");
				// 模拟Id保存
				mUserExamId = DataUtil.getStringData(result, "user_exam_id");

			 	mAlertDialog.dismiss();

				// Only the first check loads the exam; a successful mid-exam check just dismisses
				// the prompt and the countdown continues.
				if ("start".equals(upload_time)) {
					getData(id, token, userid, planid);
				}
			}

			@Override
			public void onFail(Object errorCode, String errorMessage) {
				// On failure only a toast appears; nothing loads and nothing is dismissed here.
				Utils.showToast(mContext, errorMessage, Toast.LENGTH_SHORT);
			}
		};
		BaiduVerifyUtils.baiduLiveVerify(this, listener, "2");
	}
	/**
	 * Downloads the questions. On success it fills the three lists, sets totalNum and the time
	 * fields, starts the countdown and shows question 0. Any failure ends in a dialog that closes
	 * the page, or a toast.
	 */
	private void getData(String examId, String apiToken, String userId, String planId) {
		List<NameValuePair> list = DataService.monikaoshi(userId, planId,examId);
		HttpUtilsImpl impl = new HttpUtilsImpl(list);
		// One Message serves both error paths, and only one of them runs per response, so it is
		// sent at most once.
		Message msg = new Message();
		impl.sendPost(Constant.API_ANALOGAPP, apiToken, this, new HttpUtilsImpl.ResponseCallBack() {
			@Override
			protected void onstart() {
				showWithStatus();
			}

			@Override
			protected void response(String result) {
				Boolean b = DataUtil.checkIsSuccess(result);
				String msgJson = DataUtil.getData(result, "msg");
				if (b){
					String data = DataUtil.getStringData(result,"data");
					String radio = DataUtil.getStringData(data, "radio");
					String checkbox = DataUtil.getStringData(data, "checkbox");
					String select = DataUtil.getStringData(data, "select");
					//考试总时间
					int examtime= DataUtil.getIntegerData(data, "exam_time");
					Utils.log("examtime====" + examtime, 101);
					//记录阶段
					eduid = DataUtil.getIntegerData(data, "eduid");
					simulate_layout.setVisibility(View.VISIBLE);
					radioList = JSON.parseArray(radio, QuestionEntity.class);
					multipleList = JSON.parseArray(checkbox, QuestionEntity.class);
					judgmentList = JSON.parseArray(select, QuestionEntity.class);
					// parseArray yields null when a key is missing, so all three lists must parse
					// before counting; otherwise the warning dialog closes the page.
					if(radioList==null||multipleList==null||judgmentList==null){
						msg.what=1;
						msg.obj="获取试题失败";
						handler.sendMessage(msg);
					}else{
						totalNum = radioList.size() + multipleList.size()+ judgmentList.size();
						totalTime = examtime * 60;
						examTime = totalTime;
						countdown();//计时
						refreshQuestion();
					}
				}else {
					if (!TextUtils.isEmpty(msgJson)){
						msg.what=1;
						msg.obj=msgJson;
						// A server message is shown after a 300 ms delay through the same warning
						// dialog, which also closes the page.
						handler.sendMessageDelayed(msg, 300);
					}else{
						Utils.showToast(SimulationExam.this, "很抱歉，该地区没有开放此功能！", Toast.LENGTH_LONG);
					}
				}
				dismissWithStatus();
			}
			@Override
			protected void fail(String error) {
				dismissWithStatus();
				super.fail(error);
			}
		});
	}
	@SuppressWarnings("deprecation")
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					SweetAlertDialog sDialog = new SweetAlertDialog(SimulationExam.this, SweetAlertDialog.WARNING_TYPE);
					sDialog.setTitleText("温馨提示")
							.setContentText(msg.obj.toString())
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									exit();
								}
							});
					sDialog.show();
					break;
				case 2:
					SweetAlertDialog errorDialog = new SweetAlertDialog(SimulationExam.this, SweetAlertDialog.ERROR_TYPE);
					errorDialog.setTitleText("抱歉，网络请求错误!").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
					errorDialog.show();
					break;
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isCountdown = false;
		if (null != timerThread && !timerThread.isInterrupted()) {
			timerThread.interrupt();
		}
		timerThread = null;

		if (null != mExitDialog && mExitDialog.isShowing()) {
			mExitDialog.dismiss();
		}
		mExitDialog = null;

		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;

		handler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
	}

	@OnClick(R.id.jiaojuanIv)
	public void submitClick(View v) {
		HandExam();
	}

	// 提交试卷
	private void HandExam() {
		String message;
		int notAnswerNum = totalNum - answers.size();
		if (notAnswerNum > 0) {
			message = "你还有" + notAnswerNum + "题未做，是否交卷?";
		} else {
			message = "题作答完毕，是否确认交卷?";
		}
		// The left button dismisses and returns to the exam; the right one dismisses and calls
		// goResult.
		dialog = new MyConfirmDialog(this, "温馨提示", message, "继续答题", "现在交卷", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				goResult();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}


	@OnClick(R.id.simulation_exam_last)
	public void lastClick(View v) {
		if (currentPosition > 0) {
			currentPosition--;
			refreshQuestion();
			questionCategoryHint();
		}
	}

	/**
	 * If nothing was answered, nothing is submitted and the countdown is left as it is. Otherwise
	 * the countdown is stopped first, so EXAM_OVER is not posted again.
	 */
	private void goResult() {
		if (answers.size() == 0) {
			Utils.showToast(this, "请答题，您还没有作答呢", Toast.LENGTH_SHORT);
			return;
		}
		isCountdown = false;
		if (null != timerThread && !timerThread.isInterrupted()) {
			timerThread.interrupt();
		}
		timerThread = null;
		// Elapsed seconds: with totalTime 2400 and examTime 900 left, time is 1500.
		int time = totalTime - examTime;//考试时间
		handAnswer(getAnswerToJson(), time);
	}
	/**
	 * Builds the submission object from every answered question. It also stamps category 0, 1 or 2
	 * on each entity, a numbering distinct from the 1 to 3 of currenQuestionCategory.
	 */
	private String getAnswerToJson() {
		JSONObject answerJson = new JSONObject();
		// Global index i maps to the lists in order. With 10 single, 5 multiple and 5 true/false,
		// i = 12 is multipleList[2] and i = 17 is judgmentList[2].
		for (int i = 0; i < totalNum; i++) {
			QuestionEntity question = null;
			if (i < radioList.size()) {
				question = radioList.get(i);
				question.setCategory(0);
			} else if (i >= radioList.size() && i < radioList.size() + multipleList.size()) {
				question = multipleList.get(i - radioList.size());
				question.setCategory(1);
			} else if (i >= radioList.size() + multipleList.size() && i < totalNum) {
				question = judgmentList.get(i - radioList.size() - multipleList.size());
				question.setCategory(2);
			}
			try {
				JSONObject jsonObject = new JSONObject();
				// Unanswered questions are left out of the JSON and only set overtime.
				if (answers != null && !TextUtils.isEmpty(answers.get(i))) {
					jsonObject.put("id", question.getId() + "");
					jsonObject.put("answer", answers.get(i));
					jsonObject.put("score", question.getScore() + "");
					jsonObject.put("true_answer", question.getTrue_answer());
					// Keys are one-based: the answer at index 0 is stored under "1".
					answerJson.put((i + 1) + "", jsonObject);
				} else {
					overtime = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	   return answerJson.toString();
	}
	/**
	 * Posts answers, stage id, verification record id, overtime flag and elapsed seconds. A
	 * success response is unpacked into score fields for gotoResult; otherwise the server message
	 * is toasted.
	 */
	private void handAnswer(String jsonObject, int time) {
		List<NameValuePair> list = DataService.simulationHandAnswers(userid, id, jsonObject, eduid + "", mUserExamId, overtime, time);
		Logger.json(JSON.toJSONString(list));
		HttpUtilsImpl impl = new HttpUtilsImpl(list);
		impl.sendPost(Constant.SAVEEXAM, token, this, new HttpUtilsImpl.ResponseCallBack() {
			@Override
			protected void response(String result) {
				Utils.log("提交答案========" + result, 101);
				dismissWithStatus();
				Boolean b = DataUtil.checkIsSuccess(result);
				String msg = DataUtil.getStringData(result, "msg");
				if (b) {
					String data = DataUtil.getData(result, "data");
					String realname = DataUtil.getData(data, "realname");
					String photo = DataUtil.getData(data, "photo");
					int pass_score = DataUtil.getIntegerData(data, "pass_score");
					int exam_right = DataUtil.getIntegerData(data, "exam_right");
					int isPass = DataUtil.getIntegerData(data, "is_pass");
					int exam_error = DataUtil.getIntegerData(data, "exam_error");
					int exam_not = DataUtil.getIntegerData(data, "exam_not");
					gotoResult(time, realname, photo, isPass, pass_score, exam_right, exam_error, exam_not);
				} else {
					Utils.showToast(SimulationExam.this, msg, Toast.LENGTH_SHORT);
				}
			}

			@Override
			protected void onstart() {
				showWithStatus();
			}

			@Override
			protected void fail(String error) {
				super.fail(error);
				Utils.log("失败========" + error, 101);
				dismissWithStatus();
			}
		});
	}
	/**
	 * Question lists go as JSON text and answers as mapToJsonStr output, so the result page gets
	 * plain strings and ints. This page is then closed.
	 */
	private void gotoResult(int time, String realname, String photo, int isPass, int pass_score, int exam_right, int exam_error, int exam_not) {
		Intent intent = new Intent(this, SimulationExamResult.class);
		intent.putExtra("radioList", JSON.toJSONString(radioList));
		intent.putExtra("multipleList", JSON.toJSONString(multipleList));
		intent.putExtra("judgmentList", JSON.toJSONString(judgmentList));
		intent.putExtra("totalNum", totalNum);
		intent.putExtra("answer", mapToJsonStr(answers));
		intent.putExtra("time", time);
		intent.putExtra("userid", userid);
		intent.putExtra("planid", planid);
		intent.putExtra("id", id);
		intent.putExtra("photo", photo);
		intent.putExtra("realname", realname);
		intent.putExtra("is_pass", isPass);
		intent.putExtra("pass_score", pass_score);
		intent.putExtra("exam_error", exam_error);
		intent.putExtra("exam_not", exam_not);
		intent.putExtra("exam_right", exam_right);
		go2OtherPage(intent);
		exit();
	}

	@OnClick(R.id.simulation_exam_next)
	public void nextClick(View v) {
		if (currentPosition < totalNum - 1) {
			if (currentAnswer.size() == 0) {
				Utils.showToast(this, "请选择答案", Toast.LENGTH_SHORT);
			} else {
				currentPosition++;
				refreshQuestion();
				questionCategoryHint();
			}
		} else {
			refreshQuestion();
			Utils.showToast(this, "已经是最后一题了,选择交卷，结束本次考试", 200);
		}
	}
	/**
	 * Turns selected option indexes 0..7 into letters A..H; indexes above 7 add nothing. HashMap
	 * key order is not fixed, so the letters are sorted. For example, {2, 0} gives "CA", which
	 * becomes "AC". With no selection, the stored answer is removed.
	 */
	private void saveAnswer() {
		String value = "";
		if (currentAnswer.size() > 0) {
			for (Integer i : currentAnswer.keySet()) {
				if (i == 0) {
					value += "A";
				} else if (i == 1) {
					value += "B";
				} else if (i == 2) {
					value += "C";
				} else if (i == 3) {
					value += "D";
				} else if (i == 4) {
					value += "E";
				} else if (i == 5) {
					value += "F";
				} else if (i == 6) {
					value += "G";
				} else if (i == 7) {
					value += "H";
				}
			}
			if (value.length() > 1) {
				value = bubbleSort(value);
			}
			answers.put(currentPosition, value);
		} else {
			answers.remove(currentPosition);
		}
	}
	/**
	 * Swap sort in ascending character order: each pair i < j is swapped when out of order, so
	 * "CA" becomes "AC".
	 */
	public String bubbleSort(String stringNumber) {
		char[] numbers = stringNumber.toCharArray();
		for (int i = 0; i < numbers.length; i++) {
			for (int j = i + 1; j < numbers.length; j++) {
				char temp;
				if (numbers[i] > numbers[j]) {
					temp = numbers[i];
					numbers[i] = numbers[j];
					numbers[j] = temp;
				}
			}
		}
		String value = "";
		for (int i = 0; i < numbers.length; i++) {
			value += numbers[i];
		}
		return value;
	}
	/**
	 * Inverse of saveAnswer: each letter A..H in the stored answer puts option index 0..7 back
	 * into currentAnswer, so "AC" restores 0 and 2.
	 */
	private void getAnswer() {//获取答案
		if (answers.containsKey(currentPosition)) {
			String value = answers.get(currentPosition);
			if (value.contains("A")) {
				currentAnswer.put(0, 0);
			}
			if (value.contains("B")) {
				currentAnswer.put(1, 1);
			}
			if (value.contains("C")) {
				currentAnswer.put(2, 2);
			}
			if (value.contains("D")) {
				currentAnswer.put(3, 3);
			}
			if (value.contains("E")) {
				currentAnswer.put(4, 4);
			}
			if (value.contains("F")) {
				currentAnswer.put(5, 5);
			}
			if (value.contains("G")) {
				currentAnswer.put(6, 6);
			}
			if (value.contains("H")) {
				currentAnswer.put(7, 7);
			}
		}
	}
	/**
	 * A thread is made only when none exists; isCountdown is set true before start so the loop
	 * runs.
	 */
	private void countdown() {
		if (timerThread == null) {
			timerThread = new TimerThread();
			isCountdown = true;
		}
		timerThread.start();
	}

	class ExamHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_TIME:
					// Seconds become milliseconds for DateTimeUtil: 2399 seconds left is passed as
					// 2399000.
					String timeStr = DateTimeUtil.getTimeFromInt(examTime * 1000);
					title.setText("倒计时 " + timeStr);
					break;
				case EXAM_OVER:
					Utils.showToast(SimulationExam.this, "考试时间到了！", Toast.LENGTH_SHORT);
					isCountdown = false;
					// isCountdown is cleared before goResult so the timer loop ends even if
					// goResult returns early.
					goResult();
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Counts down about once per second and posts REFRESH_TIME each tick. At zero it posts
	 * EXAM_OVER every second until isCountdown turns false, as EXAM_OVER and goResult do.
	 * interrupt only cuts a sleep short; the loop ends through isCountdown.
	 */
	class TimerThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (isCountdown) {
				if (examTime > 0) {
					examTime--;
					mHandler.sendEmptyMessage(REFRESH_TIME);
				} else {
					mHandler.sendEmptyMessage(EXAM_OVER);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Zero-based global question index shared by navigation, answer storage, the popup and the
	 * checkpoint test.
	 */
	private int currentPosition = 0;
	/**
	 * Shows the question at currentPosition. It may trigger the mid-exam identity check, reloads
	 * the saved selection, picks the list and local index, updates the counters, title, image and
	 * options, and hides the back button on question 0.
	 */
	private void refreshQuestion() {
		Logger.d(checkPosition);
		// The prompt appears every time this runs at checkPosition, including on returning to it.
		if (currentPosition == checkPosition) {
			upload_time = "random";
			mAlertDialog.show();
		}

		// Clearing first keeps the selection of the previous question from carrying over;
		// getAnswer then restores this question's saved letters.
		currentAnswer.clear();
		getAnswer();//获取设置答案
		QuestionEntity question = null;
		int position = 0;
		// Local index within the chosen list. With 10 single-choice questions, currentPosition 10
		// is multipleList[0] with category 2.
		if (currentPosition < radioList.size()) {
			position = currentPosition;
			currenQuestionCategory = 1;
		} else if (currentPosition >= radioList.size() && currentPosition < radioList.size() + multipleList.size()) {
			position = currentPosition - radioList.size();
			currenQuestionCategory = 2;
		} else if (currentPosition >= radioList.size() + multipleList.size() && currentPosition < totalNum) {
			position = currentPosition - radioList.size() - multipleList.size();
			currenQuestionCategory = 3;
		}
		if (currenQuestionCategory == 1) {
			question = radioList.get(position);
			exam_category.setText("单选");
		} else if (currenQuestionCategory == 2) {
			question = multipleList.get(position);
			exam_category.setText("多选");
		} else if (currenQuestionCategory == 3) {
			question = judgmentList.get(position);
			exam_category.setText("判断");
		}
		exam_question_num.setText((currentPosition + 1) + "");
		exam_question_total.setText("/" + (totalNum));
		titleTv.setText("            " + (currentPosition + 1) + ", " + question.getName());

		if (currentPosition == 0) {
			simulation_exam_last.setVisibility(View.GONE);
		} else {
			simulation_exam_last.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(question.getImg_url())) {
			Utils.log("图片地址===" + question.getImg_url(), 101);
			bitmapUtils.display(imageIv, question.getImg_url());
			imageIv.setVisibility(View.VISIBLE);
		} else {
			imageIv.setVisibility(View.GONE);
		}
		// The adapter reads datas, so swapping it and notifying redraws the options.
		datas = question.getItem();
		adapter.notifyDataSetChanged();
		Utils.setListViewHeightBasedOnChildren(listview);
	}
	/**
	 * Returns the text "null" for a null or empty map. Otherwise each entry is appended as a
	 * quoted key and quoted value with a comma, the first character and last two characters are
	 * cut off, and a brace is appended.
	 */
	public static String mapToJsonStr(Map<Integer, String> map) {
		if (map != null && !map.isEmpty()) {
			String json = "{";
			for (Integer key : map.keySet()) {
				json += "\"" + key + "\":\"" + map.get(key) + "\",";
			}
			return json.substring(1, json.length() - 2) + "}";
		}
		return "null";
	}
	private void questionCategoryHint() {
	}
	/**
	 * Draws the options of the current question from datas and highlights those whose index is in
	 * currentAnswer.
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
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View view = null;
			ViewHolder viewHolder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.simulate_adapter_layout, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, view);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			// Letters are set only when there are 2 to 8 options; position 0 is A, 1 is B, and so
			// on.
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

			String data = getItem(position);
			if (!TextUtils.isEmpty(data)) {
				viewHolder.text.setText(data);
			}

			// Selected options get the blue badge, white letter and highlighted row; others get
			// the plain style.
			if (currentAnswer.containsKey(position)) {
				viewHolder.order.setBackgroundResource(R.mipmap.ic_round_blue);
				viewHolder.order.setTextColor(Color.WHITE);
				viewHolder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg_on);
			} else {
				viewHolder.order.setBackgroundResource(R.mipmap.ic_round_white);
				viewHolder.order.setTextColor(Color.parseColor("#4d4d4d"));
				viewHolder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
			}
			return view;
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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (currenQuestionCategory == 1 || currenQuestionCategory == 3) {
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
		saveAnswer();//保存答案
	}
	private MyConfirmDialog mExitDialog;
	/**
	 * The exit dialog is made once and reused; it is shown only when not already showing. The
	 * right button closes the page without submitting.
	 */
	private void isExit() {
		if (mExitDialog == null) {
			mExitDialog = new MyConfirmDialog(this, "温馨提示", "尊敬的驾驶员朋友, 您是否要退出", "取消", "确定", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mExitDialog != null && mExitDialog.isShowing()) {
						mExitDialog.dismiss();
					}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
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
		// Back is consumed and routed to the exit confirmation so the exam isn't left by accident.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@OnClick(R.id.show_my_pop_layout)
	public void showPop(View v) {
		if (answers != null && answers.size() > 0) {
			MyPopuoWindow popuoWindow = new MyPopuoWindow(SimulationExam.this, totalNum, answers, callback, currentPosition + 1);
			popuoWindow.showAtLocation(show_my_pop_layout, Gravity.BOTTOM, 0, 0);
		} else {
			Utils.showToast(this, "请答题", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * The popup can jump to a question by global index or start the submit confirmation.
	 */
	private MyPopuoWindow.Callback callback = new MyPopuoWindow.Callback() {
		@Override
		public void setPosition(int position) {
			currentPosition = position;
			refreshQuestion();
		}
		@Override
		public void handExam() {
			Utils.log("交卷===============", 101);
			HandExam();
		}
	};
}
