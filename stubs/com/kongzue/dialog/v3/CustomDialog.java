/**
 * Stand-in for Kongzue DialogV3's CustomDialog: an android Dialog without frame that inflates
 * the given layout, hands it to OnBindView, and is closed by doDismiss().
 */
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class CustomDialog {

    public enum ALIGN {
        DEFAULT
    }

    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private final AppCompatActivity activity;
    private final int layoutResId;
    private final OnBindView onBindView;
    private ALIGN align = ALIGN.DEFAULT;
    private boolean cancelable = true;
    private Dialog dialog;

    private CustomDialog(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.onBindView = onBindView;
    }

    public static CustomDialog build(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        return new CustomDialog(activity, layoutResId, onBindView);
    }

    /**
     * The align is stored but never read. The library places the dialog by its ALIGN value, while
     * show here always centres the window.
     */
    public CustomDialog setAlign(ALIGN align) {
        this.align = align;
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public CustomDialog show() {
        // This is a plain android Dialog made anew on each show, not the fragment-based dialog of
        // the library, so it is not restored after the activity is recreated.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 用 FrameLayout 作父布局，保留布局根节点的 layout 参数
        FrameLayout root = new FrameLayout(activity);
        View view = LayoutInflater.from(activity).inflate(layoutResId, root, false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            lp.gravity = Gravity.CENTER;
        }
        root.addView(view);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER); // ALIGN.DEFAULT：居中
        }
        if (onBindView != null) {
            onBindView.onBind(this, view);
        }
        dialog.show();
        return this;
    }

    public void doDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
