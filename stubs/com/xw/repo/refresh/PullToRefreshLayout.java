/**
 * Stand-in for woxingxiao's PullToRefreshLayout: a RelativeLayout around one scrolling child.
 * Pulling down at the top past the trigger distance calls onRefresh, pulling up at the bottom
 * calls onLoadMore; refreshFinish/loadMoreFinish show the outcome and slide back.
 * Its header and footer are built in code.
 */
package com.xw.repo.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PullToRefreshLayout extends RelativeLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private OnRefreshListener listener;
    private TextView header;
    private TextView footer;
    private View content;
    private final int trigger;
    private final int touchSlop;
    private int state = IDLE;
    private float downY, lastY;
    /** >0 下拉，<0 上拉 */
    private float offset;
    private boolean dragging, pullDown;
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildCount() > 0 ? getChildAt(0) : null;
        header = addTip(ALIGN_PARENT_TOP);
        footer = addTip(ALIGN_PARENT_BOTTOM);
        applyOffset();
    }

    private TextView addTip(int rule) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, trigger);
        lp.addRule(rule);
        addView(tv, lp);
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** 刷新结束 */
    public void refreshFinish(boolean success) {
        if (state != REFRESHING) {
            return;
        }
        header.setText(success ? "刷新成功" : "刷新失败");
        finishLater();
    }

    /** 加载更多结束 */
    public void loadMoreFinish(boolean success) {
        if (state != LOADING) {
            return;
        }
        footer.setText(success ? "加载成功" : "加载失败");
        finishLater();
    }

    private void finishLater() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = IDLE;
                animateTo(0);
            }
        }, 500);
    }

    private boolean canPull(float dy) {
        if (content == null || state != IDLE || listener == null) {
            return false;
        }
        return dy > 0 ? !content.canScrollVertically(-1) : !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && canPull(dy)) {
                    startDrag(dy, ev.getY());
                }
                break;
        }
        return dragging;
    }

    private void startDrag(float dy, float y) {
        dragging = true;
        pullDown = dy > 0;
        lastY = y;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop && canPull(dy)) {
                        startDrag(dy, ev.getY());
                    }
                    return true;
                }
                // 阻尼：手指移动距离的一半
                offset += (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                offset = pullDown ? Math.max(0, offset) : Math.min(0, offset);
                applyOffset();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        if (pullDown && offset >= trigger) {
            state = REFRESHING;
            header.setText("正在刷新...");
            animateTo(trigger);
            listener.onRefresh(this);
        } else if (!pullDown && -offset >= trigger) {
            state = LOADING;
            footer.setText("正在加载...");
            animateTo(-trigger);
            listener.onLoadMore(this);
        } else {
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.start();
    }

    /** 按 offset 移动内容、头部和底部 */
    private void applyOffset() {
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset - trigger);
            if (dragging && offset > 0) {
                header.setText(offset >= trigger ? "释放立即刷新" : "下拉刷新");
            }
        }
        if (footer != null) {
            footer.setTranslationY(offset + trigger);
            if (dragging && offset < 0) {
                footer.setText(-offset >= trigger ? "释放立即加载" : "上拉加载更多");
            }
        }
    }
}
