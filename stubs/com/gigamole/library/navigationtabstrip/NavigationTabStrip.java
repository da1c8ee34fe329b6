/**
 * Stand-in for Devlight's NavigationTabStrip (old com.gigamole.library package): a View drawing
 * its titles (XML attribute nts_titles, a string-array) in equal tabs with a strip under the
 * selected one. Tapping another tab, or setTabIndex with another index, calls
 * onStartTabSelected, slides the strip, then calls onEndTabSelected; the current index does nothing.
 */
package com.gigamole.library.navigationtabstrip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library, this stub has no setTitles or setViewPager, so titles come only from the XML
 * nts_titles attribute and no ViewPager drives the strip.
 */
public class NavigationTabStrip extends View {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private static final int ACTIVE_COLOR = 0xFF2196F3;
    private static final int INACTIVE_COLOR = 0xFF999999;

    private String[] titles = new String[0];
    private int index = 0;
    /** 指示条位置（以 tab 为单位） */
    private float stripPosition = 0;
    private OnTabStripSelectedIndexListener listener;
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float stripHeight;
    private ValueAnimator animator;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Only nts_titles is read, and only as a resource reference. The library's other
                // nts_ attributes, such as the colours, size, weight and animation duration, have
                // no effect here. The colours, text size, strip height and the 200 ms slide are
                // all fixed.
                if ("nts_titles".equals(attrs.getAttributeName(i))) {
                    int resId = attrs.getAttributeResourceValue(i, 0);
                    if (resId != 0) {
                        titles = getResources().getStringArray(resId);
                    }
                }
            }
        }
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        stripPaint.setColor(ACTIVE_COLOR);
        stripHeight = 3 * getResources().getDisplayMetrics().density;
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    public void setTabIndex(int tabIndex) {
        if (titles.length == 0 || tabIndex < 0 || tabIndex >= titles.length || tabIndex == index) {
            return;
        }
        select(tabIndex);
    }

    private void select(final int newIndex) {
        final String title = titles[newIndex];
        if (listener != null) {
            listener.onStartTabSelected(title, newIndex);
        }
        index = newIndex;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(stripPosition, newIndex);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                stripPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onEndTabSelected(title, newIndex);
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (titles.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                int tab = (int) (event.getX() / ((float) getWidth() / titles.length));
                if (tab >= 0 && tab < titles.length && tab != index) {
                    select(tab);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titles.length == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / titles.length;
        float baseline = getHeight() / 2f - (titlePaint.descent() + titlePaint.ascent()) / 2f;
        for (int i = 0; i < titles.length; i++) {
            titlePaint.setColor(i == index ? ACTIVE_COLOR : INACTIVE_COLOR);
            canvas.drawText(titles[i], tabWidth * i + tabWidth / 2f, baseline, titlePaint);
        }
        float left = stripPosition * tabWidth;
        canvas.drawRect(left, getHeight() - stripHeight, left + tabWidth, getHeight(), stripPaint);
    }
}
