/*
 * Shows a transparent-themed dialog with a take-picture button, a cancel button and an optional
 * title, and hands both taps to listeners from the caller. onCreate inflates the layout and finds
 * its views, then init wires them. The listeners and the title must therefore be passed through a
 * constructor before the dialog is first shown.
 */
package com.cyvalor.scroedupro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvalor.scroedupro.R;

public class FaceRecognitionDialog extends Dialog {
	private Context context;
	private TextView takePicutre;// 拍照
	private View.OnClickListener listener;// 拍照点击监听器
	private View.OnClickListener cancleListener;// 取消点击监听器
	private String titleStr;// 标题
	private String description;
	private int isForced;
	private TextView titleTV;
	private TextView cancle_btn;

	public FaceRecognitionDialog(Context context) {
		super(context, R.style.Theme_Transparent_Dialog);
		this.context = context;

	}

	public FaceRecognitionDialog(Context context,
			View.OnClickListener listener, View.OnClickListener cancleListener) {
		super(context, R.style.Theme_Transparent_Dialog);
		this.context = context;
		this.listener = listener;
		this.cancleListener = cancleListener;
	}

	public FaceRecognitionDialog(Context context, String str,
			View.OnClickListener listener, View.OnClickListener cancleListener) {
		super(context, R.style.Theme_Transparent_Dialog);
		this.context = context;
		this.titleStr = str;
		this.listener = listener;
		this.cancleListener = cancleListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(
				R.layout.facerecognition_layout, null);
		takePicutre = (TextView) view.findViewById(R.id.takePicutre);
		cancle_btn = (TextView) view.findViewById(R.id.cancle_btn);
		titleTV = (TextView) view.findViewById(R.id.titleTV);
		setContentView(view);
		init();
	}

	private void init() {
		// Outside touches do not close the dialog but the back key does; neither button dismisses
		// it by itself, so each listener must call dismiss if the tap should close it.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		takePicutre.setOnClickListener(listener);
		cancle_btn.setOnClickListener(cancleListener);
		// A null or empty title leaves the layout's own title text.
		if(!TextUtils.isEmpty(titleStr)){
			titleTV.setText(titleStr);
		}
	}

	/**
	 * Sets the window alpha to the given value and turns on dimming behind it; a null Float would
	 * throw when it is unboxed.
	 */
	private void darkenBackgroud(Float bgcolor) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgcolor;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);// 设置指定dialog

	}
}
