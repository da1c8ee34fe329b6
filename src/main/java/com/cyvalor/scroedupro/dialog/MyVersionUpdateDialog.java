/*
 * Presents a version-update prompt that back presses and outside taps cannot dismiss, using one of
 * two button layouts chosen by the forced flag. On first show, onCreate inflates the layout, and
 * ViewUtils.inject fills the @ViewInject fields from it before any field is used. Forced mode
 * (flag 1) offers one submit button wired to the caller's listener. Any other value offers cancel,
 * which dismisses, and confirm, which runs the listener.
 */
package com.cyvalor.scroedupro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.R;

public class MyVersionUpdateDialog extends Dialog {

    private Context context;
    private View.OnClickListener listener;
    private String description;
    /**
     * Only the value 1 selects forced mode. 0, which the one-argument constructor leaves as the
     * default, and every other value give the cancel/confirm pair.
     */
    private int isForced;

    @ViewInject(R.id.dialog_version_update_description)
    private TextView mDescription;
    @ViewInject(R.id.dialog_version_update_layout)
    private LinearLayout mLayout;
    @ViewInject(R.id.dialog_version_update_cancel)
    private TextView mCancel;
    @ViewInject(R.id.dialog_version_update_confirm)
    private TextView mConfirm;
    @ViewInject(R.id.dialog_version_update_submit)
    private TextView mSubmit;

    public MyVersionUpdateDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyVersionUpdateDialog(Context context, int forced, String description, View.OnClickListener listener) {
        super(context, R.style.alertDialog);
        this.context = context;
        this.isForced = forced;
        this.description = description;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_version_update, null);
        // Must come before the setText below, because the injected fields stay null until this
        // call binds them by id.
        ViewUtils.inject(this, view);

        mDescription.setText(description);
        if (isForced == 1) {
            // In forced mode nothing here dismisses the dialog, so it stays up unless the listener
            // closes it.
            mLayout.setVisibility(View.GONE);
            mSubmit.setVisibility(View.VISIBLE);
            mSubmit.setOnClickListener(listener);
        } else {
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The listener is attached unwrapped, so confirm does not dismiss the dialog by
            // itself.
            mConfirm.setOnClickListener(listener);
        }

        setContentView(view);
    }

}
