/*
 * Shows a finished simulated exam: pass or fail, score, counts, time spent and the user's photo
 * and name, all taken from Intent extras. onCreate parses the three question lists and the answer
 * map. init then sets listeners, loads the photo and calls calculateResult. calculateResult merges
 * the lists into datas, giving each question its category, global index and chosen answer. The
 * wrong-answers screen receives datas, and "exam again" restarts SimulationExam with the same
 * userid, planid and id, then closes this screen.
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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.entity.QuestionEntity;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.BitmapHelp;
import com.cyvalor.scroedupro.util.DateTimeUtil;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模拟考试结果页面
 */
@ContentView(R.layout.simulate_result_layout)
public class SimulationExamResult extends BaseActivity {
	
	@ViewInject(R.id.gradeTv)
	TextView gradeTv;
	@ViewInject(R.id.statusTv)
	TextView statusTv;
	@ViewInject(R.id.timeTv)
	TextView timeTv;
	@ViewInject(R.id.rigntNum)
	TextView rigntNum;
	@ViewInject(R.id.exam_again_layout)
	LinearLayout exam_againLayout;
	@ViewInject(R.id.chakanCuotiTv_layout)
	LinearLayout chakanCuotiTvLayout;
	@ViewInject(R.id.exam_resultIv)
	ImageView exam_resultIv;
	@ViewInject(R.id.headerIv)
	ImageView headerIv;
	@ViewInject(R.id.nameTv)
	TextView nameTv;

	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;

	private List<QuestionEntity> radioList;
	private List<QuestionEntity> multipleList;
	private List<QuestionEntity> judgmentList;
	private Map<Integer, String> answers;
	private BitmapUtils bitmapUtils;
	private String userid, planid, id, photo, realname;
	private int is_pass, pass_score, exam_right, exam_error, exam_not;
	private List<QuestionEntity> datas = new ArrayList<>();
	private int timeSpent;
	private int totalNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// 获取各题型题目列表
		radioList = JSON.parseArray(intent.getStringExtra("radioList"), QuestionEntity.class);
		multipleList = JSON.parseArray(intent.getStringExtra("multipleList"), QuestionEntity.class);
		judgmentList = JSON.parseArray(intent.getStringExtra("judgmentList"), QuestionEntity.class);
		
		
		// Answers are keyed by each question's position in the combined radio, multiple, judgment
		// order, which calculateResult uses as i. If the answer extra is missing, jsonStrToMap is
		// called on null and throws.
		answers = jsonStrToMap(intent.getStringExtra("answer"));
		Utils.log("simulation answers=" + answers.toString(), 101);
		//用时
		timeSpent = intent.getIntExtra("time", 0);
		//总共多少题
		totalNum = intent.getIntExtra("totalNum", 0);
		//用户id
		userid = getIntent().getStringExtra("userid");
		//计划id
		planid = getIntent().getStringExtra("planid");
		id = getIntent().getStringExtra("id");

		photo = getIntent().getStringExtra("photo");
		realname = getIntent().getStringExtra("realname");

		is_pass = getIntent().getIntExtra("is_pass", 0);
		// The displayed grade is pass_score, and the pass flag and counts are used as given; none
		// of them is recomputed from the answers here.
		pass_score = getIntent().getIntExtra("pass_score", 0);

		exam_right = getIntent().getIntExtra("exam_right", 0);
		exam_error = getIntent().getIntExtra("exam_error", 0);
		exam_not = getIntent().getIntExtra("exam_not", 0);
		init();

	}

	private void init() {
		rLeft.setOnClickListener(this);
		exam_againLayout.setOnClickListener(this);
		chakanCuotiTvLayout.setOnClickListener(this);
		
		// photo is loaded asynchronously, and a failed load shows the default_header image
		// instead.
		bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
		if (!TextUtils.isEmpty(realname)) {
			nameTv.setText(realname);
		}
		
		bitmapUtils.display(headerIv, photo, new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadCompleted(ImageView arg0, String arg1, Bitmap arg2,
					BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				arg0.setImageBitmap(arg2);
				
			}

			@Override
			public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
				arg0.setImageResource(R.mipmap.default_header);
				
			}
		});
		
		calculateResult();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rLeft:
			// Sets the isfresh flag to "true" and asks AppManager to finish MoNiKaoShiActivity
			// before closing this screen.
			SharedPreferencesUtil.setParameter("isfresh", "true");
			AppManager.getAppManagerInstance().finishActivity(MoNiKaoShiActivity.class);
			exit();
			break;
		case R.id.exam_again_layout:
			//再考一次
			Intent intent = new Intent(this, SimulationExam.class);
			intent.putExtra("userid", userid);
			intent.putExtra("planid", planid);
			intent.putExtra("id", id);
			
			go2OtherPage(intent);
			exit();
			
			break;
		case R.id.chakanCuotiTv_layout:
			Intent i = new Intent(this, WrongAnswersActivity.class);
			// calculateResult fills datas during init, so it holds every question, answered or
			// not, serialized as JSON. The counts are passed as strings.
			i.putExtra("quelist", JSON.toJSONString(datas));
			i.putExtra("rightNum", "" + exam_right);
			i.putExtra("wrongNum", "" + exam_error);
			go2OtherPage(i);
			break;
		default:
			break;
		}
	}


	/**
	 * Parses by plain string splitting, not a JSON parser. It drops the first and last character,
	 * splits pairs on "," including the quotes, then splits each pair on ":" and parses the key as
	 * an int. For input "0":"A","1":"B" with its outer quotes, the trimmed text 0":"A","1":"B
	 * yields {0=A, 1=B}. A piece without ":" throws ArrayIndexOutOfBoundsException, and a
	 * non-numeric key throws NumberFormatException. A two-character input leaves one empty piece
	 * and also throws.
	 */
	public Map jsonStrToMap(String jsonstr) {
		jsonstr = jsonstr.substring(1, jsonstr.length() - 1);
		String[] oneList = jsonstr.split("\\\",\\\"");
		Map<Integer, String> jsonMap = new HashMap<Integer, String>();
		String[] twoList;
		for (int i = 0; i < oneList.length; i++) {
			twoList = oneList[i].split("\\\":\\\"");
			jsonMap.put(Integer.parseInt(twoList[0]), twoList[1]);
		}
		return jsonMap;
	}

	
	/**
	 * 统计考试结果
	 */
	private void calculateResult() {
		QuestionEntity entity = null;
		
		// Walks the combined index space: radio first, then multiple, then judgment. With 3 radio,
		// 2 multiple and totalNum 7, i=4 maps to multipleList index 1 and i=5 to judgmentList
		// index 0. If totalNum is larger than the three list sizes added together,
		// judgmentList.get throws.
		for (int i = 0; i < totalNum; i++) {
			if (i < radioList.size()) {
				entity = radioList.get(i);
				entity.setCategory(0);
			} else if ((i >= radioList.size()) && (i < radioList.size() + multipleList.size())) {
				entity = multipleList.get(i - radioList.size());
				entity.setCategory(1);
			} else if ((i >= radioList.size() + multipleList.size()) && (i < totalNum)) {
				entity = judgmentList.get(i - radioList.size() - multipleList.size());
				entity.setCategory(2);
			}
			//选择答案与真实答案对应上，说明是做对了
			if (!TextUtils.isEmpty(answers.get(i)) && answers.get(i).equals(entity.getTrue_answer())) {
				entity.setIndex(i);
				entity.setMyAnswer(entity.getTrue_answer());
			} else if ((!TextUtils.isEmpty(answers.get(i))) && (!answers.get(i).equals(entity.getTrue_answer()))) {
				entity.setIndex(i);
				entity.setMyAnswer(answers.get(i));
			} else {
				// 没做的题
				entity.setIndex(i);
				entity.setMyAnswer("");
			}
			// datas starts empty and i grows by one each pass, so add(i, ...) appends in order.
			datas.add(i, entity);
		}
		gradeTv.setText(pass_score + "");
		// Only is_pass 1 counts as passed. A missing extra defaults to 0 and shows the failing
		// text and image.
		if (is_pass == 1) {
			statusTv.setText("合格");
			exam_resultIv.setImageResource(R.mipmap.tongguo_pic);
		} else {
			statusTv.setText("不合格");
			exam_resultIv.setImageResource(R.mipmap.tongguo_nor);
		}
		// The unanswered count is derived, e.g. totalNum 50 with 35 right and 10 wrong gives 5.
		int undoneNum = totalNum - exam_error - exam_right;
		rigntNum.setText("做对" + exam_right + "题，做错" + exam_error + "题，未做" + undoneNum + "题");
		
		// DateTimeUtil.getTime formats timeSpent, which defaults to 0 when the time extra is
		// missing.
		String time = DateTimeUtil.getTime(timeSpent);
		timeTv.setText("用时  "+time);
	}
	
}
