/**
 * Stand-in for Cazaea's SweetAlertDialog fork: hands on to the served f0ris dialog
 * (cn.pedant.SweetAlert.SweetAlertDialog), which it holds and shows. It does not extend it:
 * the app passes untyped lambdas to the click setters, which would be ambiguous between
 * this package's listener type and the inherited one.
 */
package com.cazaea.sweetalert;

import android.content.Context;

/**
 * Unlike Cazaea's class, which is itself a Dialog, this wrapper is not one. Robolectric's latest
 * dialog is therefore the held f0ris dialog, not this object.
 */
public class SweetAlertDialog {
    public static final int ERROR_TYPE = cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE;
    public static final int WARNING_TYPE = cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final cn.pedant.SweetAlert.SweetAlertDialog dialog;

    public SweetAlertDialog(Context context) {
        dialog = new cn.pedant.SweetAlert.SweetAlertDialog(context);
    }

    public SweetAlertDialog(Context context, int alertType) {
        dialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, alertType);
    }

    public SweetAlertDialog setTitleText(String text) {
        dialog.setTitleText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        dialog.setContentText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        dialog.setConfirmText(text);
        return this;
    }

    /** 设置取消按钮文字，并显示取消按钮 */
    public SweetAlertDialog setCancelText(String text) {
        dialog.setCancelText(text);
        dialog.showCancelButton(text != null && text.length() > 0);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        dialog.setConfirmClickListener(wrap(listener));
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        dialog.setCancelClickListener(wrap(listener));
        return this;
    }

    private cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener wrap(final OnSweetClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog d) {
                listener.onClick(SweetAlertDialog.this);
            }
        };
    }

    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
