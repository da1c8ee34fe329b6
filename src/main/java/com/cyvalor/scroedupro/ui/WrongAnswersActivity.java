/*
 * Lets the user step through the questions of a finished exam one at a time. Each one shows its
 * type, text, optional image, the correct and chosen answers, an explanation and its options, with
 * the correct options marked. The list arrives as JSON under "quelist", and currentPosition is the
 * single index that every navigation path changes before refreshQuestion redraws from it. The
 * first question and the last/next buttons go through the Handler, while the answer-card popup
 * sets the index and redraws directly. The adapter reads currentList, which refreshQuestion
 * replaces with the current question's options before notifying it.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.entity.QuestionEntity;
import com.cyvalor.scroedupro.util.BitmapHelp;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.view.MyListView;
import com.cyvalor.scroedupro.view.MyPopuoWindow;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.wrong_answers_layout)
public class WrongAnswersActivity extends BaseActivity{

    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;

    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.listview)
    MyListView listview;

    @ViewInject(R.id.exam_question_num)
    TextView exam_question_num;

    @ViewInject(R.id.exam_question_total)
    TextView exam_question_total;

    @ViewInject(R.id.exam_category)
    TextView exam_category;

    @ViewInject(R.id.titleTv)
    TextView titleTv;

    @ViewInject(R.id.trueanswerTv)
    TextView trueanswerTv;

    @ViewInject(R.id.youranswerTv)
    TextView youranswerTv;

    @ViewInject(R.id.youranswerTv1)
    TextView youranswerTv1;

    @ViewInject(R.id.show_my_pop_layout)
    LinearLayout show_my_pop_layout;

    @ViewInject(R.id.imageIv)
    ImageView imageIv;

    @ViewInject(R.id.remarkTv)
    TextView remarkTv;


    private WrongAnswerAdapter adapter;
    /**
     * The question on screen. The adapter's getView reads its true answer, so it must be set
     * before notifyDataSetChanged runs.
     */
    private QuestionEntity Data;
    private BitmapUtils bitmapUtils;
    /**
     * The right and wrong counts are only passed on to the answer-card popup.
     */
    private String rightNum;
    private String wrongNum;
    List<QuestionEntity> datas = new ArrayList<QuestionEntity>();
    /**
     * Option texts of the current question. getCount and getView read this list, and each refresh
     * replaces it wholesale.
     */
    private List<String> currentList = new ArrayList<String>();
    /**
     * Zero-based index into datas. The screen shows it plus one.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // The list must hold at least one question, because the first refresh calls datas.get(0).
        datas = JSON.parseArray(intent.getStringExtra("quelist"), QuestionEntity.class);
        rightNum = intent.getStringExtra("rightNum");
        wrongNum = intent.getStringExtra("wrongNum");
        init();
    }

    private void init() {
        title.setText("查看答案");
        rLeft.setOnClickListener(this);
        rLeft.setVisibility(View.VISIBLE);
        bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
        adapter = new WrongAnswerAdapter();
        listview.setAdapter(adapter);
        // The first question is drawn through the Handler rather than directly, so it appears
        // after onCreate returns and the looper handles the message. The handler field is already
        // set here because field initializers run before onCreate.
        Message mMessage = handler.obtainMessage();
        mMessage.what = currentPosition;
        handler.sendMessage(mMessage);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rLeft) {
            exit();
        }

    }

    /**
     * Created on the main thread while the activity is constructed, so its messages run there.
     * msg.what carries the target index, which is copied into currentPosition before the redraw.
     * Returning false also lets the Handler's own handleMessage run, which does nothing in the
     * base class.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            currentPosition = msg.what;
            refreshQuestion();
            return false;
        }
    });

    private void refreshQuestion() {
        Data = null;
        Data = datas.get(currentPosition);
        // Category 0 is single choice, 1 multiple choice and 2 true/false. Any other value leaves
        // the label from the previous question.
        if (Data.getCategory() == 0) {
            exam_category.setText("单选");
        } else if (Data.getCategory() == 1) {
            exam_category.setText("多选");
        } else if (Data.getCategory() == 2) {
            exam_category.setText("判断");
        }
        // For the third of 20 questions, the counter reads "3" and the total "/20".
        exam_question_num.setText((currentPosition + 1) + "");
        exam_question_total.setText("/" + datas.size());

        // The title is indented by 12 spaces for single choice and by 19 for every other category,
        // e.g. twelve spaces then "3, " and the question name.
        if (Data.getCategory() == 0) {
            titleTv.setText("            " + (currentPosition + 1) + ", " + Data.getName());
        } else {
            titleTv.setText("                   " + (currentPosition + 1) + ", " + Data.getName());
        }
        // An empty or null image URL hides the image view. Otherwise BitmapUtils loads the image
        // asynchronously and the callback sets the bitmap when done, while a failed load leaves
        // the view as it was.
        if (!TextUtils.isEmpty(Data.getImg_url())) {
            bitmapUtils.display(imageIv, Data.getImg_url(), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri,
                                            Bitmap bitmap,
                                            BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {

                    container.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                }


            });
            imageIv.setVisibility(View.VISIBLE);
        } else {
            imageIv.setVisibility(View.GONE);
        }
        // trueanswerStr must be non-null whenever an answer was given, because equals is called on
        // it. A matching answer shows in grey, a different one in red, and an empty one as "未作答"
        // (not answered) in red. Only one case applies: the second block is skipped when the
        // strings match, and its else-if runs only when nothing was answered.
        String youranswerStr = Data.getMyAnswer();
        String trueanswerStr = Data.getTrue_answer();
        if (!TextUtils.isEmpty(youranswerStr) && trueanswerStr.equals(youranswerStr)) {
            trueanswerTv.setText(Data.getTrue_answer());
            youranswerTv.setText(Data.getMyAnswer());
            youranswerTv.setTextColor(Color.parseColor("#666666"));
            youranswerTv1.setTextColor(Color.parseColor("#333333"));

        }
        if (!TextUtils.isEmpty(youranswerStr) && !trueanswerStr.equals(youranswerStr)) {
            trueanswerTv.setText(Data.getTrue_answer());
            youranswerTv.setText(Data.getMyAnswer());
            youranswerTv.setTextColor(Color.parseColor("#e84340"));
            youranswerTv1.setTextColor(Color.parseColor("#e84340"));
        } else if (TextUtils.isEmpty(youranswerStr)) {
            trueanswerTv.setText(trueanswerStr);
            youranswerTv.setText("未作答");
            youranswerTv1.setTextColor(Color.parseColor("#333333"));
            youranswerTv.setTextColor(Color.parseColor("#e84340"));

        }
        // The explanation row appears only for a non-empty remark, shown after the label "试题详解： ".
        if (!TextUtils.isEmpty(Data.getRemark())){
            remarkTv.setText("试题详解： "+Data.getRemark());
            remarkTv.setVisibility(View.VISIBLE);
        } else remarkTv.setVisibility(View.GONE);


        // The option list is replaced before notifyDataSetChanged, and the list-height call comes
        // last so it runs against the new option rows.
        currentList = Data.getItem();
        adapter.notifyDataSetChanged();
        Utils.setListViewHeightBasedOnChildren(listview);
    }


    /**
     * 考试试题adapter
     */

    public class WrongAnswerAdapter extends BaseAdapter {
        /**
         * The row count follows currentList, so it changes with each question once refreshQuestion
         * replaces that list.
         */
        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public String getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder;
            // A new row is inflated and its views are injected into a ViewHolder kept as the tag.
            // A recycled row reuses its holder, so any property not set below on a given call
            // keeps the value left by an earlier row.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.simulate_adapter_layout, null);
                holder = new ViewHolder();
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Letters follow the position, from A for 0 up to H for 7, but only when the question
            // has 2 to 8 options; a 4-option question gets A, B, C, D. With 1 option or more than
            // 8, no letter is set here and the row shows whatever text it had.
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

            String text = currentList.get(position);
            // The letter just set is what gets matched against the true answer below.
            String value = holder.order.getText().toString();

            // Every row whose letter is in the true answer turns green, so "AC" turns the rows
            // lettered A and C green.
            if (Data.getTrue_answer().contains(value)) {
                holder.order.setBackgroundResource(R.mipmap.ic_round_green);
                holder.order.setTextColor(Color.parseColor("#ffffff"));
                holder.text.setTextColor(Color.parseColor("#09c800"));
                if (!TextUtils.isEmpty(text)) {
                    holder.text.setText(text);
                }
            } else {
                // Only options outside the answer get the row background set. Rows for answer
                // options keep whatever background they had, and an empty option text leaves the
                // text view's current contents.
                if (!TextUtils.isEmpty(text)) {
                    holder.text.setText(text);
                }
                holder.order.setBackgroundResource(R.mipmap.ic_round_white);
                holder.order.setTextColor(Color.parseColor("#4d4d4d"));
                holder.text.setTextColor(Color.parseColor("#4d4d4d"));
                holder.layout.setBackgroundResource(R.drawable.shape_exam_question_bg);


            }
            return view;
        }

        /**
         * These fields are filled by ViewUtils.inject(holder, view) from the inflated row layout.
         */
        class ViewHolder {
            /**
             * 选项编号
             */
            @ViewInject(R.id.option_item_option)
            private TextView order;

            /**
             * 选项文本
             */
            @ViewInject(R.id.option_item_text)
            private TextView text;


            @ViewInject(R.id.option_item_layout)
            private LinearLayout layout;


        }
    }


    @OnClick(R.id.lastBtn)
    public void lastClick(View view) {

        // The bounds keep the index within 0 to datas.size() - 1, so taps at either end do
        // nothing. The index is updated here and sent in the message, and the handler copies it
        // back before redrawing.
        if (currentPosition > 0) {
            currentPosition--;
            Message mMessage = handler.obtainMessage();
            mMessage.what = currentPosition;
            handler.sendMessage(mMessage);
        }

    }

    @OnClick(R.id.nextBtn)
    public void nextClick(View view) {

        // With 10 questions the last index is 9, so nextClick stops there.
        if (currentPosition < datas.size() - 1) {
            currentPosition++;
            Message mMessage = handler.obtainMessage();
            mMessage.what = currentPosition;
            handler.sendMessage(mMessage);
        }

    }

    /**
     * 答题卡
     *
     * @param view
     */
    @OnClick(R.id.exam_card_layout)
    public void showPop(View view) {
        // The popup receives the 1-based number of the current question, the full list, both
        // counts and the callback that moves the index.
        int currentNum = currentPosition + 1;
        MyPopuoWindow menuWindow = new MyPopuoWindow(this, datas, callback, currentNum, rightNum, wrongNum);

        // Anchored to show_my_pop_layout and placed at the bottom with no offset.
        menuWindow.showAtLocation(show_my_pop_layout, Gravity.BOTTOM, 0, 0);
    }

    private MyPopuoWindow.Callback callback = new MyPopuoWindow.Callback() {

        @Override
        public void setPosition(int position) {

            // This redraws at once without the Handler. position is used as a 0-based index into
            // datas and must lie within its range.
            currentPosition = position;
            refreshQuestion();

        }

        @Override
        public void handExam() {
            // Handing in the exam only writes a log line here, and the screen stays open.
            Utils.log("交卷===============", 101);
        }
    };


}
