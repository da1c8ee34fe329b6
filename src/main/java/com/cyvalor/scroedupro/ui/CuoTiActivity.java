/*
 * Runs a practice screen over the user's previously wrong questions, which the server returns in
 * three groups (radio, checkbox, select); the groups are treated as one sequence in that order and
 * addressed by currentPosition. refreshQuestion maps that position to a group and an index within
 * it, puts the question in data and its options in datas, and SimulationExamAdapter colours each
 * option from the answers map, currentAnswer and isBeiTi. Answers are scored by exact string match
 * with the true answer. A wrong answer is posted with type "1"; removing a question posts type
 * "0", then method_del drops it and shifts saved answers. Practice records are sent once per
 * question, and only after face verification has set photo_id.
 */
package com.cyvalor.scroedupro.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.gigamole.library.navigationtabstrip.NavigationTabStrip;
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
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.view.MyListView;
import com.cyvalor.scroedupro.view.MyPopuoWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

@ContentView(R.layout.cuoti_layout)
public class CuoTiActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		NavigationTabStrip.OnTabStripSelectedIndexListener {

	/**
	 * Questions for each group. init creates them empty, and getData replaces a group only when
	 * the server returned a non-empty array, so a missing group stays an empty list.
	 */
	private List<QuestionEntity> radioList;
	private List<QuestionEntity> multipleList;
	private List<QuestionEntity> judgmentList;
	/**
	 * Size of all three lists added together; set in getData and recomputed in method_del after a
	 * removal.
	 */
	private int totalNum;
	/**
	 * Index into the combined sequence (radio, then multiple, then judgment). It is also the key
	 * for saved answers.
	 */
	private int currentPosition = 0;
	/**
	 * Group of the shown question as chosen by refreshQuestion: 1 single choice, 2 multiple
	 * choice, 3 judgment.
	 */
	private int currenQuestionCategory;
	private int coursePosition = 0;// 在当前题型列表中的位置
	/**
	 * Options selected on the shown question, keyed by option index (0 to 7) with the letter as
	 * value. refreshQuestion clears it and refills it from answers.
	 */
	private Map<Integer, String> currentAnswer;
	/**
	 * Keys are combined positions and values are answer strings sorted alphabetically, such as
	 * "AC". This keeps right/wrong colouring stable on revisits and lets a stored single/judgment
	 * answer block further taps.
	 */
	private Map<Integer, String> answers;// 记录已经答完的题
	@ViewInject(R.id.simulate_listview)
	MyListView listview;
	private SimulationExamAdapter adapter;
	private BitmapUtils bitmapUtils;
	/**
	 * The shown question. refreshQuestion sets it, and the adapter, caculateResult and method_del
	 * all read it.
	 */
	private QuestionEntity data;

	@ViewInject(R.id.exam_question_num)
	TextView exam_question_num;
	@ViewInject(R.id.exam_question_total)
	TextView exam_question_total;
	@ViewInject(R.id.exam_category)
	TextView exam_category;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.remark_layout)
	LinearLayout remark_layout;
	@ViewInject(R.id.remarkTv)
	TextView remarkTv;

	@ViewInject(R.id.wrongNumTv)
	TextView wrongNumTv;
	@ViewInject(R.id.rightNumTv)
	TextView rightNumTv;
	/**
	 * Totals for this session. caculateResult updates them, and the memorize tab only hides them
	 * on screen.
	 */
	private int rightNum = 0;
	private int wrongNum = 0;
	// 多选题目右上角多选按钮
	@ViewInject(R.id.duoxuanTv)
	TextView duoxuanTv;

	private String course_id;
	/**
	 * Option texts of the shown question, and the adapter's only data source. It starts empty so
	 * the list has no rows before the first question loads.
	 */
	private List<String> datas = null;

	/**
	 * Rebuilt on each popup request with one entry per combined position.
	 */
	private List<QuestionEntity> mydatas = null;

	@ViewInject(R.id.show_my_pop_layout)
	LinearLayout show_my_pop_layout;

	@ViewInject(R.id.trueanswerTv)
	TextView trueanswerTv;
	@ViewInject(R.id.imageIv)
	ImageView imageIv;
	// 上一题下一题
	@ViewInject(R.id.simulation_exam_last)
	TextView simulation_exam_last;
	@ViewInject(R.id.simulation_exam_next)
	TextView simulation_exam_next;

	@ViewInject(R.id.error_layout)
	LinearLayout error_layout;
	// 左边返回键
	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	// 做错了移除
	@ViewInject(R.id.removeTv)
	TextView removeTv;
	// 顶部导航条SCPX_NTSTop 顺序模式，背题模式
	@ViewInject(R.id.scpx_nts_top)
	NavigationTabStrip scpx_nts_top;
	// 我的答案
	@ViewInject(R.id.youranswerTv)
	TextView youranswerTv;
	@ViewInject(R.id.youranswerTv1)
	TextView youranswerTv1;

	// 题干
	@ViewInject(R.id.titleTv)
	TextView titleTv;

	private boolean isBeiTi = false;// 是否为背题模式

	@ViewInject(R.id.cuoti_blank_layout)
	LinearLayout cuoti_blank_layout;
	@ViewInject(R.id.cuoti_layout)
	LinearLayout cuoti_layout;
	private String userid, token;
	/**
	 * Taken from the launching intent (0 if absent) and sent both to the wrong-question request
	 * and to practice records.
	 */
	private int userplanid;
	/**
	 * Image URL returned by a successful live verification. savePractice does nothing while it is
	 * null.
	 */
	private String photo_id;
	/**
	 * Verification prompt shown once questions have loaded. Confirm starts liveFace; cancel closes
	 * the screen.
	 */
	private SweetAlertDialog mAlertDialog;
	/**
	 * Exit confirmation. isExit builds it on first use, and onDestroy releases it.
	 */
	private MyConfirmDialog mExitDialog;
	@ViewInject(R.id.gotopracticeTv)
	TextView gotopracticeTv;
	private MyConfirmDialog dialog;

	/**
	 * Reads the plan id and credentials before init, because getData's callback relies on the
	 * lists, adapter and views that init prepares.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		course_id = this.getIntent().getStringExtra("course_id");
		userplanid = this.getIntent().getIntExtra("userplanid", 0);
		token = SharedPreferencesUtil.getStringData("token");
		userid = SharedPreferencesUtil.getStringData("userid");
		init();
		// 获取错题
		getData(userplanid + "", token);

	}

	/**
	 * Builds empty lists and the adapter before any network result, so the list can be drawn with
	 * zero rows and getData only has to replace groups that have data.
	 */
	private void init() {
		rLeft.setVisibility(View.VISIBLE);
		rLeft.setOnClickListener(this);
		radioList = new ArrayList<QuestionEntity>();
		multipleList = new ArrayList<QuestionEntity>();
		judgmentList = new ArrayList<QuestionEntity>();
		datas = new ArrayList<String>();
		bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
		adapter = new SimulationExamAdapter();
		listview.setAdapter(adapter);
		// Starts in the single-choice group, which refreshQuestion will confirm or replace.
		currenQuestionCategory = 1;
		currentAnswer = new HashMap<>();
		answers = new HashMap<>();
		bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);

		listview.setOnItemClickListener(this);
		duoxuanTv.setOnClickListener(this);
		// 顶部
		scpx_nts_top.setOnTabStripSelectedIndexListener(this);
		scpx_nts_top.setTabIndex(0);
		// 我会了
		removeTv.setOnClickListener(this);
		// 去做试题
		gotopracticeTv.setOnClickListener(this);
		// The confirm handler does not dismiss the dialog; only a successful verification in
		// liveFace does. A failed check therefore leaves the prompt up for another try.
		mAlertDialog = new SweetAlertDialog(this)
				.setTitleText("温馨提示")
				.setContentText("错题练习将记入学时,请先进行身份验证")
				.setConfirmText("确定")
				.setCancelText("取消")
				.setConfirmClickListener(sweetAlertDialog ->
							liveFace()
				).setCancelClickListener(sweetAlertDialog -> {
					sweetAlertDialog.dismiss();
					finish();
				});
		// With back and outside touches disabled, the user must either verify or take the cancel
		// path, which finishes the activity.
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * duoxuanTv submits a multiple-choice selection; removeTv asks the server to drop the shown
	 * question from the wrong list; gotopracticeTv opens homework for the same plan and then
	 * leaves this screen.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.duoxuanTv:
				saveAnswer();
				break;
			case R.id.removeTv:
				if (data != null)
					RecordErrors(data.getId() + "", "0");
				break;
			case R.id.rLeft:
				isExit();
				break;
			case R.id.gotopracticeTv:
				Intent intent = new Intent(this, HomeWorkActivity.class);
				intent.putExtra("userplanid", userplanid);
				go2OtherPage(intent);
				exit();
				break;

		}
	}

	/**
	 * Shows a progress indicator while verification runs. On success it stores the returned imgUrl
	 * as photo_id, which later practice records need. On failure it shows the message as a toast
	 * and keeps the prompt open.
	 */
	@SuppressLint("CheckResult")
	private void liveFace() {
		showWithStatus();
		BaiduVerifyUtils.baiduLiveVerify(this, new BaiduVerifyListener() {

			@Override
			public void onSuccess(String result) {
				dismissWithStatus();
				mAlertDialog.dismiss();
				//活体检测通过,进行下一步
				photo_id = DataUtil.getStringData(result, "imgUrl");
			}

			@Override
			public void onFail(Object errorCode, String errorMessage) {
				dismissWithStatus();
				Utils.showToast(mContext, errorMessage, Toast.LENGTH_SHORT);

			}
		}, "3");
	}

	/**
	 * Posts a practice record for one question id with the verification photo. It is called at
	 * most once per question object, because callers check and clear the question's first flag.
	 */
	private void savePractice(String course_plan_docs_id) {
		if (photo_id != null) {
			List<NameValuePair> data = DataService.savePractice(userid, userplanid + "", photo_id, course_plan_docs_id,
					2);
			HttpUtilsImpl impl = new HttpUtilsImpl(data);
			impl.sendPost(Constant.SAVE_PRACTICE, token, this, new HttpUtilsImpl.ResponseCallBack() {

				@Override
				protected void response(String result) {
					Boolean checkIsSuccess = DataUtil.checkIsSuccess(result);
					String msg = DataUtil.getStringData(result, "msg");

					// The outcome is only logged; neither success nor a server-side refusal
					// changes any state here.
					if (checkIsSuccess)
						Logger.d("保存及路成功");
					else Logger.d(msg);
				}

				@Override
				protected void onstart() {
				}

				@Override
				protected void fail(String erromsg) {
					super.fail(erromsg);
					Utils.showToast(mContext, erromsg, Toast.LENGTH_SHORT);
				}
			});


		}
	}

	/**
	 * A category sent as empty or "[]" keeps the empty list from init, so totalNum counts only
	 * what the server returned. On success with questions the verification dialog is shown; a failed
	 * or empty result shows the blank layout.
	 */
	private void getData(String userplanId, String token) {
		List<NameValuePair> data = DataService.errorQuestions(userplanId);
		HttpUtilsImpl impl = new HttpUtilsImpl(data);
		Message msg = new Message();
		impl.sendPost(Constant.errorquestions, token, this, new HttpUtilsImpl.ResponseCallBack() {

			@Override
			protected void response(String result) {
				Utils.log("cuoti result==" + result, 101);
				Boolean isSuccess = DataUtil.checkIsSuccess(result);
				DataUtil.getData(result, "msg");
				if (isSuccess) {
					// The data object holds one JSON array per group: radio for single choice,
					// checkbox for multiple choice and select for judgment.
					String jsondata = DataUtil.getStringData(result, "data");
					String radio_str = DataUtil.getStringData(jsondata, "radio");
					String multiple_str = DataUtil.getStringData(jsondata, "checkbox");
					String judegMent_str = DataUtil.getStringData(jsondata, "select");
					cuoti_layout.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(radio_str) && !"[]".equals(radio_str)) {
						radioList = JSON.parseArray(radio_str, QuestionEntity.class);
					}

					if (!TextUtils.isEmpty(multiple_str) && !"[]".equals(multiple_str)) {
						multipleList = JSON.parseArray(multiple_str, QuestionEntity.class);
					}

					if (!TextUtils.isEmpty(judegMent_str) && !"[]".equals(judegMent_str)) {
						judgmentList = JSON.parseArray(judegMent_str, QuestionEntity.class);
					}

					// If a parse produced null, totalNum keeps its earlier value (0 on the first
					// load), so the code below takes the empty branch.
					if (radioList == null || multipleList == null || judgmentList == null) {
						msg.what = 0;
						msg.obj = "获取试题失败";
					} else {
						totalNum = radioList.size() + multipleList.size() + judgmentList.size();
					}

					// Shows the verification prompt over the first question, which is rendered at
					// once so it is visible once the prompt closes.
					if (totalNum > 0) {
						mAlertDialog.show();
						refreshQuestion();

						removeTv.setVisibility(View.VISIBLE);
						scpx_nts_top.setVisibility(View.VISIBLE);
					} else {
						// With totalNum 0, method_del does no shifting and switches to the blank
						// page.
						method_del();// 没有错题, 显示空白页
					}
				} else {
					// 没有错题
					simulation_exam_next.setVisibility(View.GONE);
					cuoti_layout.setVisibility(View.GONE);
					cuoti_blank_layout.setVisibility(View.VISIBLE);
					scpx_nts_top.setVisibility(View.GONE);
					removeTv.setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
					title.setText("错题练习");

				}
				// Paired with showWithStatus in onstart, so the progress indicator closes on both
				// success and server failure.
				dismissWithStatus();
			}

			@Override
			protected void onstart() {
				showWithStatus();
			}

			@Override
			protected void fail(String erromsg) {
				dismissWithStatus();
				super.fail(erromsg);
			}

		});
	}

	/**
	 * Dismisses any dialog still on screen so no dialog window outlives the activity.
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
	 * The previous button is hidden at position 0 by refreshQuestion, so the guard here only
	 * matters if a click gets through anyway.
	 */
	@OnClick(R.id.simulation_exam_last)
	public void lastClick(View view) {
		if (currentPosition > 0) {
			currentPosition--;
			refreshQuestion();
			questionCategoryHint();
		}
	}

	@OnClick(R.id.simulation_exam_next)
	public void nextClick(View view) {
		// In answer mode, moving on needs a non-empty currentAnswer. Since refreshQuestion refills
		// it from answers, a question answered earlier can be passed; a multiple question with
		// options ticked but not submitted can also be passed, without saving. Memorize mode skips
		// the check.
		if (currentPosition < totalNum - 1) {
			if (currentAnswer.size() == 0 && !isBeiTi) {
				Utils.showToast(this, "请选择答案", Toast.LENGTH_SHORT);

			} else {
				currentPosition++;
				refreshQuestion();
				questionCategoryHint();
			}
		} else {
			// On the last question the view is redrawn, which also clears any unsubmitted multiple
			// selection, and a toast is shown.
			refreshQuestion();
			Utils.showToast(this, "已经是最后一题了", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 将字符串中的字符按升序排列,用于整理用户选择的答案ABC
	 * @param str
	 * @return
	 */
	public String bubbleSort(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			for (int j = i + 1; j < chars.length; j++) {
				if (chars[i] > chars[j]) {
					char temp = chars[i];
					chars[i] = chars[j];
					chars[j] = temp;
				}
			}
		}
		String result = "";
		for (int i = 0; i < chars.length; i++) {
			result = result + chars[i];
		}
		return result;
	}

	private void refreshQuestion() {
		/**
		 * 更新题目时清空当前用户所做的答案
		 */
		currentAnswer.clear();
		// Must come right after the clear, so a saved answer for this position is turned back into
		// selected options before the rows are drawn.
		getAnswer();
		data = null;
		// Example with 3 single, 2 multiple and 4 judgment questions (totalNum 9): position 4 maps
		// to multiple index 1, and position 6 maps to judgment index 1. If the position is not
		// below totalNum, no branch runs and the previous group and index stay.
		if (currentPosition < radioList.size()) {
			coursePosition = currentPosition;
			currenQuestionCategory = 1;
			// The multiple-choice submit button is hidden here for single and judgment. For
			// multiple choice its visibility is set in getView, depending on whether the question
			// has been answered.
			duoxuanTv.setVisibility(View.GONE);

		} else if (currentPosition >= radioList.size() && currentPosition < (radioList.size() + multipleList.size())) {
			coursePosition = currentPosition - radioList.size();
			currenQuestionCategory = 2;

		} else if (currentPosition >= radioList.size() + multipleList.size() && currentPosition < totalNum) {
			coursePosition = currentPosition - (radioList.size() + multipleList.size());
			currenQuestionCategory = 3;
			duoxuanTv.setVisibility(View.GONE);

		}
		if (currenQuestionCategory == 1) {
			if (radioList != null && radioList.size() > 0) {
				data = radioList.get(coursePosition);
			}
			exam_category.setText("单选");
		} else if (currenQuestionCategory == 2) {
			if (radioList != null && multipleList.size() > 0) {
				data = multipleList.get(coursePosition);
			}
			exam_category.setText("多选");
		} else if (currenQuestionCategory == 3) {
			if (radioList != null && judgmentList.size() > 0) {
				data = judgmentList.get(coursePosition);
			}
			exam_category.setText("判断");
		}
		exam_question_num.setText((currentPosition + 1) + "");
		exam_question_total.setText("/" + totalNum);
		titleTv.setText("            " + (currentPosition + 1) + ", " + data.getName());
		if (currentPosition == 0) {
			simulation_exam_last.setVisibility(View.GONE);
		} else {
			simulation_exam_last.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(data.getImg_url())) {
			bitmapUtils.display(imageIv, data.getImg_url());
			imageIv.setVisibility(View.VISIBLE);
		} else {
			imageIv.setVisibility(View.GONE);
		}

		// Replacing datas is what gives the adapter the new option rows; the notify below redraws
		// them.
		datas = data.getItem();

		adapter.notifyDataSetChanged();
		// Runs after the data change so the list height is worked out from the new rows.
		Utils.setListViewHeightBasedOnChildren(listview);

	}

	/**
	 * @说明：将已经选择的答案添加到currentAnswer集合中
	 */
	private void getAnswer() {
		// Turns a stored letter string back into index keys, A→0 through H→7. For example a saved
		// "BD" becomes {1:"B", 3:"D"}. Letters beyond H are not restored.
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
	 * Stores a single/judgment answer under the current position and scores it. Taps pass one
	 * letter, so the sort branch only runs for longer strings.
	 */
	private void saveAnswer(final String answer) {
		String sortAnswer = "";
		if (answer.length() > 1) {
			sortAnswer = bubbleSort(answer);
		} else {
			sortAnswer = answer;
		}
		answers.put(currentPosition, sortAnswer);
		caculateResult(sortAnswer);
	}

	/**
	 * @说明: 多选题多选按钮的点击事件处理函数
	 */
	private void saveAnswer() {
		// At least two options must be selected. A single tick only produces the toast, so a
		// multiple question cannot be submitted with one option.
		if (currentAnswer.size() >= 2) {
			String currentAnswerStr = "";
			Set<Integer> set = currentAnswer.keySet();

			// HashMap key order is not guaranteed, so the letters can come out in any order; for
			// example {2:C, 0:A} may give "CA", which the sort turns into "AC".
			for (Integer integer : set) {
				if (integer == 0) {
					currentAnswerStr = currentAnswerStr + "A";
				} else if (integer == 1) {
					currentAnswerStr = currentAnswerStr + "B";
				} else if (integer == 2) {
					currentAnswerStr = currentAnswerStr + "C";
				} else if (integer == 3) {
					currentAnswerStr = currentAnswerStr + "D";
				} else if (integer == 4) {
					currentAnswerStr = currentAnswerStr + "E";
				} else if (integer == 5) {
					currentAnswerStr = currentAnswerStr + "F";
				} else if (integer == 6) {
					currentAnswerStr = currentAnswerStr + "G";
				} else if (integer == 7) {
					currentAnswerStr = currentAnswerStr + "H";
				}
			}

			if (currentAnswerStr.length() > 1) {
				currentAnswerStr = bubbleSort(currentAnswerStr);
			}
			// Only the first submission for a position is stored and scored; later presses leave
			// answers and the counters as they are.
			if (!answers.containsKey(currentPosition)) {
				answers.put(currentPosition, currentAnswerStr);
				caculateResult(currentAnswerStr);
				duoxuanTv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}

			// The practice record for a multiple question is sent here, on submit, rather than on
			// each option tap as for the other groups.
			if (currenQuestionCategory == 2) {// 多选
				QuestionEntity questionEntity = multipleList.get(coursePosition);
				int course_plan_docs_id = questionEntity.getId();
				if (questionEntity.isFrist()) {
					savePractice(course_plan_docs_id + "");
					questionEntity.setFrist(false);
				}
			}
		} else {
			Utils.showToast(this, "当前题目是多选", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Any difference from the true answer counts as wrong, including a partly correct multiple
	 * selection. A wrong answer is also reported with type "1", which RecordErrors sends without a
	 * progress indicator and without removing anything.
	 */
	private void caculateResult(String currentAnswerStr) {// 计算用户答案与标准答案用户刷题做对做错的数量

		if (data != null) {
			if (currentAnswerStr.equals(data.getTrue_answer())) {
				rightNum++;
			} else {
				wrongNum++;
				RecordErrors(data.getId() + "", "1");
			}
		}

		wrongNumTv.setText(wrongNum + "");
		rightNumTv.setText(rightNum + "");
	}

	/**
	 * Row views, filled by ViewUtils.inject from the option row layout and stored as the row's tag
	 * for reuse.
	 */
	class ViewHolder {
		@ViewInject(R.id.option_item_text)
		private TextView text;
		@ViewInject(R.id.option_item_option)
		private TextView order;
		@ViewInject(R.id.option_item_layout)
		private LinearLayout layout;
	}

	/**
	 * Draws one option row per entry in datas. Colours are worked out from the activity's shared
	 * state: the shown question, saved answers, the in-progress selection and the mode.
	 */
	public class SimulationExamAdapter extends BaseAdapter {

		/**
		 * Last saved answer read in getView. The your-answer text shows it only on the same
		 * answered path that set it.
		 */
		private String myAnswers = "";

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

		/**
		 * Rows with an existing view reuse its holder. The letter label is set first because the
		 * colouring below reads it back with getText. For lists of 2 to 8 options, position 0 gets
		 * A and so on up to H; other counts keep whatever label the row already had.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.practice_adapter_layout, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (getCount() == 2) {
				if (position == 0) {
					holder.order.setText("A");
				} else if (position == 1) {
					holder.order.setText("B");
				}
			}
			if (getCount() == 3) {
				if (position == 0) {
					holder.order.setText("A");
				} else if (position == 1) {
					holder.order.setText("B");
				} else if (position == 2) {
					holder.order.setText("C");
				}
			}
			if (getCount() == 4) {
				if (position == 0) {
					holder.order.setText("A");
				} else if (position == 1) {
					holder.order.setText("B");
				} else if (position == 2) {
					holder.order.setText("C");
				} else if (position == 3) {
					holder.order.setText("D");
				}
			} else if (getCount() == 5) {
				if (position == 0) {
					holder.order.setText("A");
				} else if (position == 1) {
					holder.order.setText("B");
				} else if (position == 2) {
					holder.order.setText("C");
				} else if (position == 3) {
					holder.order.setText("D");
				} else if (position == 4) {
					holder.order.setText("E");
				}
			} else if (getCount() == 6) {
				if (position == 0) {
					holder.order.setText("A");
				} else if (position == 1) {
					holder.order.setText("B");
				} else if (position == 2) {
					holder.order.setText("C");
				} else if (position == 3) {
					holder.order.setText("D");
				} else if (position == 4) {
					holder.order.setText("E");
				} else if (position == 5) {
					holder.order.setText("F");
				}
			} else if (getCount() == 7) {
				if (position == 0) {
					holder.order.setText("A");
				} else if (position == 1) {
					holder.order.setText("B");
				} else if (position == 2) {
					holder.order.setText("C");
				} else if (position == 3) {
					holder.order.setText("D");
				} else if (position == 4) {
					holder.order.setText("E");
				} else if (position == 5) {
					holder.order.setText("F");
				} else if (position == 6) {
					holder.order.setText("G");
				}
			} else if (getCount() == 8) {
				if (position == 0) {
					holder.order.setText("A");
				} else if (position == 1) {
					holder.order.setText("B");
				} else if (position == 2) {
					holder.order.setText("C");
				} else if (position == 3) {
					holder.order.setText("D");
				} else if (position == 4) {
					holder.order.setText("E");
				} else if (position == 5) {
					holder.order.setText("F");
				} else if (position == 6) {
					holder.order.setText("G");
				} else if (position == 7) {
					holder.order.setText("H");
				}
			}

			// 选项
			String str = datas.get(position);
			if (!TextUtils.isEmpty(str)) {
				holder.text.setText(str);
			}

			// Answer mode. For an answered question, rows whose letter is in the true answer turn
			// green and rows the user picked wrongly turn red with the letter cleared. For
			// example, true "B" and saved "C" gives B green, C red and A white, and the error
			// panel is shown.
			if (!isBeiTi) {
				if (currenQuestionCategory == 1
						|| currenQuestionCategory == 3) {
					if (answers.containsKey(currentPosition)) {// 该试题已经做过
						String text = holder.order.getText().toString();// 当前选项字母
						// For single choice and judgment every row reads this question's saved
						// answer.
						myAnswers = answers.get(currentPosition);// 该试题是刷题时已经记录用户答案

						if (!myAnswers.equals(data.getTrue_answer())) {
							error_layout.setVisibility(View.VISIBLE);
						} else {
							error_layout.setVisibility(View.GONE);
						}

						if (myAnswers.equals(data.getTrue_answer()) && data.getTrue_answer().contains(text)) {// 答对了给绿色
							holder.order.setBackgroundResource(R.mipmap.ic_round_green);
							holder.order.setTextColor(Color.parseColor("#ffffff"));
							holder.text.setTextColor(Color.parseColor("#09c800"));
						} else if (myAnswers.equals(data.getTrue_answer())
								&& !data.getTrue_answer().contains(text)) {// 答对了给白色
							holder.order.setBackgroundResource(R.mipmap.ic_round_white);
							holder.order.setTextColor(Color.parseColor("#4d4d4d"));
							holder.text.setTextColor(Color.parseColor("#4d4d4d"));
							holder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
						} else if (!myAnswers.equals(data.getTrue_answer())
								&& data.getTrue_answer().contains(text)) {// 答错了答案给绿色
							holder.order.setBackgroundResource(R.mipmap.ic_round_green);
							holder.order.setTextColor(Color.parseColor("#ffffff"));
							holder.text.setTextColor(Color.parseColor("#09c800"));
						} else if (!myAnswers.equals(data.getTrue_answer()) && myAnswers.contains(text)) {// 答错了选中答案给红色
							trueanswerTv.setText(data.getTrue_answer());
							holder.order.setBackgroundResource(R.mipmap.fail);
							holder.text.setTextColor(Color.parseColor("#e84340"));
							holder.order.setText("");
						} else {
							holder.order.setBackgroundResource(R.mipmap.ic_round_white);
							holder.order.setTextColor(Color.parseColor("#4d4d4d"));
							holder.text.setTextColor(Color.parseColor("#4d4d4d"));
							holder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
						}

					} else {
						error_layout.setVisibility(View.GONE);
						holder.order.setBackgroundResource(R.mipmap.ic_round_white);
						holder.order.setTextColor(Color.parseColor("#4d4d4d"));
						holder.text.setTextColor(Color.parseColor("#4d4d4d"));
						holder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
					}
				} else if (currenQuestionCategory == 2) {
					if (answers.containsKey(currentPosition)) {// 该试题已经做过

						String text = holder.order.getText().toString();// 当前选项字母

						myAnswers = answers.get(currentPosition);

						if (!myAnswers.equals(data.getTrue_answer())) {
							error_layout.setVisibility(View.VISIBLE);

						} else {
							error_layout.setVisibility(View.GONE);
						}

						if (myAnswers.equals(data.getTrue_answer()) && data.getTrue_answer().contains(text)) {// 答对了给绿色
							holder.order.setBackgroundResource(R.mipmap.ic_round_green);
							holder.order.setTextColor(Color.parseColor("#ffffff"));
							holder.text.setTextColor(Color.parseColor("#09c800"));
						} else if (myAnswers.equals(data.getTrue_answer())
								&& !data.getTrue_answer().contains(text)) {// 答对了给白色
							holder.order.setBackgroundResource(R.mipmap.ic_round_white);
							holder.order.setTextColor(Color.parseColor("#4d4d4d"));
							holder.text.setTextColor(Color.parseColor("#4d4d4d"));
							holder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
						} else if (!myAnswers.equals(data.getTrue_answer())
								&& data.getTrue_answer().contains(text)) {// 答错了答案给绿色
							holder.order.setBackgroundResource(R.mipmap.ic_round_green);
							holder.order.setTextColor(Color.parseColor("#ffffff"));
							holder.text.setTextColor(Color.parseColor("#09c800"));
						} else if (!myAnswers.equals(data.getTrue_answer()) && myAnswers.contains(text)) {// 答错了选中答案给红色
							holder.order.setBackgroundResource(R.mipmap.fail);
							holder.text.setTextColor(Color.parseColor("#e84340"));
							holder.order.setText("");
						} else {
							holder.order.setBackgroundResource(R.mipmap.ic_round_white);
							holder.order.setTextColor(Color.parseColor("#4d4d4d"));
							holder.text.setTextColor(Color.parseColor("#4d4d4d"));
							holder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
						}

					} else if (currentAnswer.containsKey(position)) {// 答案选中时
						holder.order.setBackgroundResource(R.mipmap.ic_round_blue);
						holder.order.setTextColor(Color.WHITE);
						holder.text.setTextColor(Color.parseColor("#3391e8"));
					} else {
						error_layout.setVisibility(View.GONE);
						holder.order.setBackgroundResource(R.mipmap.ic_round_white);
						holder.order.setTextColor(Color.parseColor("#4d4d4d"));
						holder.text.setTextColor(Color.parseColor("#4d4d4d"));
						holder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);

					}
				}

			} else {// 背题模式
				String text = holder.order.getText().toString();// 当前选项字母
				if (data.getTrue_answer().contains(text)) {// 正确选项给绿色
					holder.order.setBackgroundResource(R.mipmap.ic_round_green);
					holder.order.setTextColor(Color.parseColor("#ffffff"));
					holder.text.setTextColor(Color.parseColor("#09c800"));

				} else {
					holder.order.setBackgroundResource(R.mipmap.ic_round_white);
					holder.order.setTextColor(Color.parseColor("#4d4d4d"));
					holder.text.setTextColor(Color.parseColor("#4d4d4d"));
					holder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);
				}

				error_layout.setVisibility(View.VISIBLE);
			}

			// The submit button shows only for an unanswered multiple-choice question in answer
			// mode.
			if (currenQuestionCategory == 2) {

				if (!isBeiTi) {
					if (answers.containsKey(currentPosition)) {// 如果是多选，只要当前试题已经做过就将按钮隐藏
						duoxuanTv.setVisibility(View.GONE);
					} else {

						duoxuanTv.setVisibility(View.VISIBLE);
					}
				} else {
					duoxuanTv.setVisibility(View.GONE);
				}
			} else {
				duoxuanTv.setVisibility(View.GONE);
			}

			// These activity-wide views are rewritten for every row drawn. All rows carry the same
			// question, so the result does not depend on which row is drawn last.
			trueanswerTv.setText(data.getTrue_answer());
			if (!isBeiTi) {
				if (answers.containsKey(currentPosition)) {

					youranswerTv.setText(myAnswers);
				} else {
					youranswerTv.setText("未作答");
				}
				youranswerTv.setVisibility(View.VISIBLE);
				youranswerTv1.setVisibility(View.VISIBLE);
			} else {
				youranswerTv.setVisibility(View.GONE);
				youranswerTv1.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(data.getRemark())) {
				remark_layout.setVisibility(View.VISIBLE);
				remarkTv.setText("该题的详情:  " + data.getRemark());
			} else {
				remark_layout.setVisibility(View.GONE);
			}

			notifyDataSetChanged();
			return convertView;
		}

	}

	/**
	 * Creates the confirmation once and shows it only if it is not already up, so repeated back
	 * presses do not stack dialogs. The left button just closes it; the right one closes it and
	 * leaves.
	 */
	private void isExit() {
		if (mExitDialog == null)
			mExitDialog = new MyConfirmDialog(CuoTiActivity.this, "温馨提示",
					"尊敬的驾驶员朋友, 您是否要退出", "取消", "确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mExitDialog != null && mExitDialog.isShowing()) {
						mExitDialog.dismiss();
					}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mExitDialog != null && mExitDialog.isShowing()) {
						mExitDialog.dismiss();
					}
					exit();
				}
			});
		if (mExitDialog != null && !mExitDialog.isShowing()) {
			mExitDialog.show();
		}
	}

	/**
	 * Back is consumed here and always goes through the exit confirmation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Multiple choice: a tap toggles that option's index in currentAnswer, and nothing is saved
	 * until the submit button. Taps on rows beyond H are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (currenQuestionCategory != 1
				&& currenQuestionCategory != 3) {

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
			}
			adapter.notifyDataSetChanged();

		} else {// 单选和判断
			if (!answers.containsKey(currentPosition)) {// 当前题目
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
		}

		// Every tap reaches this point, but the question's first flag limits the practice record
		// to one per question object.
		if (currenQuestionCategory == 1) {// 单选
			QuestionEntity questionEntity = radioList.get(coursePosition);
			int course_plan_docs_id = questionEntity.getId();
			if (questionEntity.isFrist()) {
				savePractice(course_plan_docs_id + "");
				questionEntity.setFrist(false);
			}
		} else if (currenQuestionCategory == 3) {// 判断
			QuestionEntity questionEntity = judgmentList.get(coursePosition);
			int course_plan_docs_id = questionEntity.getId();
			if (questionEntity.isFrist()) {
				savePractice(course_plan_docs_id + "");
				questionEntity.setFrist(false);
			}
		}

	}

	@Override
	public void onStartTabSelected(String title, int index) {
	}

	/**
	 * Tab 0 is answer mode and shows the real totals; tab 1 is memorize mode and shows zeros
	 * without resetting the counters. The redraw applies the new colouring.
	 */
	@Override
	public void onEndTabSelected(String title, int index) {
		if (index == 0) {// 学时模式
			isBeiTi = false;
			rightNumTv.setText(rightNum + "");
			wrongNumTv.setText(wrongNum + "");
		} else if (index == 1) {// 背题模式
			isBeiTi = true;
			rightNumTv.setText("0");
			wrongNumTv.setText("0");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * @msg: 错题保存接口
	 */
	private void RecordErrors(String id, final String type_nums) {
		List<NameValuePair> data = DataService.recordErros(id, type_nums, userid);
		HttpUtilsImpl httpUtilsImpl = new HttpUtilsImpl(data);
		httpUtilsImpl.sendPost(Constant.seterrorquestions, token, this, new HttpUtilsImpl.ResponseCallBack() {

			@Override
			protected void response(String result) {
				dismissWithStatus();
				boolean show = DataUtil.checkIsSuccess(result);
				if (!TextUtils.isEmpty(type_nums)) {
					if ("0".equals(type_nums) && show) {
						method_del();
					}
				}

			}

			@Override
			protected void onstart() {
				if (!TextUtils.isEmpty(type_nums)) {
					if ("0".equals(type_nums)) {
						showWithStatus();
					}
				}
			}

			@Override
			protected void fail(String erromsg) {
				super.fail(erromsg);
				dismissWithStatus();
			}
		});

	}

	@OnClick(R.id.show_my_pop_layout)
	public void showPop(View view) {
		calculateResult();

	}

	/**
	 * 底部弹出做题结果集合
	 */
	private void calculateResult() {
		mydatas = new ArrayList<>();

		if (mydatas != null && mydatas.size() > 0) {
			mydatas.clear();
		}
		for (int i = 0; i < totalNum; i++) {
			QuestionEntity entity = null;
			if (i < radioList.size()) {// 单选
				entity = radioList.get(i);
				entity.setCategory(0);
			} else if (i >= radioList.size() && i < radioList.size() + multipleList.size()) {// 多选
				entity = multipleList.get(i - radioList.size());
				entity.setCategory(1);
			} else if (i >= radioList.size() + multipleList.size() && i < totalNum) {// 判断
				entity = judgmentList.get(i - radioList.size() - multipleList.size());
				entity.setCategory(2);
			}

			if (!TextUtils.isEmpty(answers.get(i)) && answers.get(i).equals(entity.getTrue_answer())) {
				entity.setIndex(i);
				entity.setMyAnswer(entity.getTrue_answer());
			} else if (!TextUtils.isEmpty(answers.get(i)) && !answers.get(i).equals(entity.getTrue_answer())) {
				entity.setIndex(i);
				entity.setMyAnswer(answers.get(i));
			} else {
				entity.setIndex(i);
				entity.setMyAnswer("");
			}
			mydatas.add(i, entity);
		}

		if (mydatas != null && mydatas.size() > 0) {
			// The popup gets the 1-based current position and both totals; its callback can move
			// to another question.
			MyPopuoWindow window = new MyPopuoWindow(this, mydatas, callback, currentPosition + 1, rightNum + "",
					wrongNum + "");
			window.showAtLocation(show_my_pop_layout, Gravity.BOTTOM, 0, 0);// 底部弹出
		} else {
			Utils.showToast(this, "请答题", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * @msg: PopupWindow监听回调接口
	 */
	private MyPopuoWindow.Callback callback = new MyPopuoWindow.Callback() {
		// 交卷
		public void handExam() {
			Utils.log("交卷===============", 101);
		}

		// 跳转到指定的题目
		public void setPosition(int position) {
			currentPosition = position;
			refreshQuestion();
		}
	};

	/**
	 * @msg: 移记之后的操作
	 */
	private void method_del() {
		// The removed question's answer goes, and later answers move up one position with their
		// questions.
		for (int i = currentPosition; i < totalNum; i++) {
			if (answers.containsKey(i + 1)) {
				answers.put(i, answers.remove(i + 1));
			} else {
				answers.remove(i);
			}
		}

		if (currentPosition >= 1) {// 移出后回到上一题
			currentPosition = currentPosition - 1;
		}

		// The question is removed from the group that was current when it was shown, matched
		// against data.
		if (currenQuestionCategory == 1) {// 单选
			radioList.remove(data);
		} else if (currenQuestionCategory == 2) {// 多选
			multipleList.remove(data);
		} else {// 判断
			judgmentList.remove(data);
		}
		// refreshQuestion runs here while totalNum still holds the old count; the new count is
		// worked out just after.
		if (radioList.size() > 0 || multipleList.size() > 0 || judgmentList.size() > 0) {
			refreshQuestion();
		}

		// 更新之后的题目数量
		if (radioList != null && multipleList != null && judgmentList != null) {
			totalNum = radioList.size() + multipleList.size() + judgmentList.size();
		}
		exam_question_total.setText("/" + totalNum);

		// When no questions are left the counter shows the position without adding 1, next to
		// "/0", and the blank page replaces the practice views.
		if (totalNum != 0) {
			exam_question_num.setText(currentPosition + 1 + "");// 标志当前刷题的位置
		} else {
			exam_question_num.setText(currentPosition + "");
		}
		if (totalNum == 0) {
			simulation_exam_next.setVisibility(View.GONE);
			cuoti_layout.setVisibility(View.GONE);
			cuoti_blank_layout.setVisibility(View.VISIBLE);
			scpx_nts_top.setVisibility(View.GONE);
			removeTv.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText("错题练习");
		}

	}

	private void questionCategoryHint() {

	}

}
