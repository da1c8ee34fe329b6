/*
 * Builds a bottom answer-sheet popup entirely in code: a header with a summary line, an optional
 * hand-in button and a close button, above a six-column grid of numbered cells coloured by each
 * question's state. Each constructor turns its input into one state per question, from the
 * entities' own answers in practice or from a map of answered indices in an exam, and passes the
 * array to build. build creates the views and configures the window. A tap always dismisses the
 * popup first and then reports through Callback: a cell passes its 0-based index, and hand-in
 * calls handExam. The current question's cell gets an orange outline.
 */
package com.cyvalor.scroedupro.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvalor.scroedupro.entity.QuestionEntity;

import java.util.List;
import java.util.Map;

/**
 * 底部弹出的答题卡：点题号跳转(0起)，考试时可交卷
 */
public class MyPopuoWindow extends PopupWindow {
    /**
     * Used both for the grid's column count and for the row count that sizes the grid.
     */
    private static final int COLUMNS = 6;
    /**
     * DONE is produced only by the exam constructor, and RIGHT and WRONG only by the practice
     * constructor.
     */
    private static final int STATE_UNDONE = 0, STATE_DONE = 1, STATE_RIGHT = 2, STATE_WRONG = 3;

    private final Activity mContext;
    private final Callback mCallback;
    private final int mCurrent;// 当前题，0起
    /**
     * Cached once so dp() does not read the display metrics for every cell.
     */
    private final float density;

    /**
     * 练习/错题：按 myAnswer 与 true_answer 区分未做、答对、答错
     */
    public MyPopuoWindow(Activity context, List<QuestionEntity> list, Callback callback, int currentNo,
                         String rightNum, String wrongNum) {
        super(context);
        mContext = context;
        mCallback = callback;
        // currentNo is 1-based, so currentNo 5 outlines the cell labelled "5" (position 4); 0 or a
        // number past the count matches no cell and nothing is outlined.
        mCurrent = currentNo - 1;
        density = context.getResources().getDisplayMetrics().density;
        int[] states = new int[list.size()];
        for (int i = 0; i < states.length; i++) {
            String my = list.get(i).getMyAnswer();
            // A null or empty answer counts as undone; any other answer must equal true_answer
            // exactly, so "AB" against "BA", or any answer against a null true_answer, is wrong.
            states[i] = TextUtils.isEmpty(my) ? STATE_UNDONE
                    : my.equals(list.get(i).getTrue_answer()) ? STATE_RIGHT : STATE_WRONG;
        }
        // The counts are shown as passed in and are not recomputed from states.
        build("答对 " + rightNum + " 题    答错 " + wrongNum + " 题", states, false);
    }

    /**
     * 考试：answers 中有的题为已答，带交卷按钮
     */
    public MyPopuoWindow(Activity context, int totalNum, Map<Integer, String> answers, Callback callback,
                         int currentNo) {
        super(context);
        mContext = context;
        mCallback = callback;
        mCurrent = currentNo - 1;
        density = context.getResources().getDisplayMetrics().density;
        // Clamping to 0 keeps a negative totalNum from throwing when the array is created; the
        // grid is then empty.
        int[] states = new int[Math.max(0, totalNum)];
        for (int i = 0; i < states.length; i++) {
            // Keys are 0-based question indices; a null map leaves every question undone.
            states[i] = answers != null && answers.containsKey(i) ? STATE_DONE : STATE_UNDONE;
        }
        // done is the map's size, not the number of DONE cells.
        int done = answers == null ? 0 : answers.size();
        build("已答 " + done + " 题    共 " + totalNum + " 题", states, true);
    }

    /**
     * Relies on mContext, mCallback, mCurrent and density, which both constructors assign before
     * calling it.
     */
    private void build(String summary, final int[] states, boolean canHandExam) {
        int pad = dp(12);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(mContext);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView summaryTv = text(summary, 0xff333333);
        // Width 0 with weight 1 lets the summary take all the free width, which pushes the buttons
        // to the right edge.
        header.addView(summaryTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (canHandExam) {
            TextView hand = text("交卷", 0xff0099ff);
            hand.setPadding(pad, 0, pad, 0);
            hand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before the callback runs, so the caller acts with the
                    // sheet already gone.
                    dismiss();
                    mCallback.handExam();
                }
            });
            header.addView(hand);
        }
        TextView close = text("关闭", 0xff999999);
        close.setPadding(pad, 0, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        header.addView(close);
        root.addView(header);

        GridView grid = new GridView(mContext);
        grid.setNumColumns(COLUMNS);
        grid.setVerticalSpacing(dp(8));
        grid.setHorizontalSpacing(dp(8));
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return states.length;
            }

            @Override
            public Object getItem(int position) {
                return states[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, so every property is set again below; otherwise a
                // cell could keep an earlier position's colour or outline.
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
                cell.setGravity(Gravity.CENTER);
                cell.setMinHeight(dp(36));
                cell.setText(String.valueOf(position + 1));
                int state = states[position];
                // Green for right, red for wrong, blue for answered in an exam, light grey for
                // undone; undone cells get dark text and all others white.
                int color = state == STATE_RIGHT ? 0xff4caf50 : state == STATE_WRONG ? 0xfff44336
                        : state == STATE_DONE ? 0xff0099ff : 0xffeeeeee;
                cell.setTextColor(state == STATE_UNDONE ? 0xff333333 : Color.WHITE);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(color);
                bg.setCornerRadius(dp(4));
                if (position == mCurrent) {
                    bg.setStroke(dp(2), 0xffff9800);
                }
                cell.setBackgroundDrawable(bg);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // position is the 0-based grid index, one less than the number shown in the cell.
                mCallback.setPosition(position);
            }
        });
        // GridView 自身不会按内容撑高：按行数算高度，最多半屏
        int rows = (states.length + COLUMNS - 1) / COLUMNS;
        // For example, 13 questions give (13 + 5) / 6 = 3 rows, so at density 2 the height is 3 ×
        // 88 = 264 px, capped at half the screen height.
        int height = Math.min(rows * dp(44), mContext.getResources().getDisplayMetrics().heightPixels / 2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.topMargin = pad;
        root.addView(grid, lp);

        setContentView(root);
        // Focusable and outside-touchable with a background let a back press or a tap outside
        // close the window; the caller decides where to show it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    private TextView text(String s, int color) {
        TextView tv = new TextView(mContext);
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(15);
        return tv;
    }

    private int dp(int v) {
        // Rounds to the nearest pixel; for example, 3 dp at density 1.5 gives (int) 5.0 = 5.
        return (int) (v * density + 0.5f);
    }

    /**
     * Both methods are called after the popup has been dismissed.
     */
    public interface Callback {
        // 跳到第 position 题(0起)
        void setPosition(int position);

        // 交卷
        void handExam();
    }
}
