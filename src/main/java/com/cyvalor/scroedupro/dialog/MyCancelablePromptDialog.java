/*
 * Shows a prompt with a title, a description, a submit button and an optional cancel button, and
 * an outside touch or the back key closes it. The constructors only store the texts and listeners.
 * onCreate calls init, which inflates the prompt layout, fills it and wires the buttons before
 * setting it as content. The context-only constructor uses the default dialog theme; the others
 * use the alertDialog style.
 */
package com.cyvalor.scroedupro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvalor.scroedupro.R;

/**
 * 提示对话框
 */
public class MyCancelablePromptDialog extends Dialog {
	private Context context;
	private String title, description,btn_text;// 标题,内容
	private View.OnClickListener listener , cancleListener;// 回调

	public MyCancelablePromptDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyCancelablePromptDialog(Context context, String title, String description,
			View.OnClickListener listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.title = title;
		this.description = description;
		this.listener = listener;
	}
	
	public MyCancelablePromptDialog(Context context, String title, String description, String btn_text,
            View.OnClickListener listener) {
	 super(context, R.style.alertDialog);
	 this.context = context;
	 this.title = title;
	 this.description = description;
	 this.listener = listener;
	 this.btn_text = btn_text;
	}
	
	public MyCancelablePromptDialog(Context context, String title, String description,
			View.OnClickListener listener,View.OnClickListener cancleListener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.title = title;
		this.description = description;
		this.listener = listener;
		this.cancleListener=cancleListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		setCanceledOnTouchOutside(true); // 触摸屏幕可关闭
		setCancelable(true);// 按返回键可关闭
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_prompt, null);
		TextView titleTV = (TextView) view.findViewById(R.id.dialog_prompt_title);
		TextView descriptionTV = (TextView) view.findViewById(R.id.dialog_prompt_description);
		TextView submitBtn = (TextView) view.findViewById(R.id.dialog_prompt_submit);
		TextView cancleBtn=(TextView) view.findViewById(R.id.dialog_prompt_cancle);
		// A null or empty button text keeps the label from the layout.
		if (!TextUtils.isEmpty(btn_text)) {
			submitBtn.setText(btn_text);
		}
		// The cancel button is set visible only when a cancel listener was passed. In that case,
		// tapping it dismisses the dialog and then runs that listener.
		if (cancleListener!=null) {
			cancleBtn.setOnClickListener(cancleListener);
			cancleBtn.setVisibility(View.VISIBLE);
			cancleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
					cancleListener.onClick(arg0);
				}
			});
		}
		// A null title or description shows as empty text.
		titleTV.setText(title);
		descriptionTV.setText(description);
		// A caller's submit listener replaces the default close, so the dialog stays open after
		// the tap unless that listener dismisses it; without one, submit only dismisses.
		if (listener != null) {
			submitBtn.setOnClickListener(listener);
		} else {
			submitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		setContentView(view);
	}
	
}
