/*
 * Shows a cancelable picture-source dialog with two text options, both wired to the same caller
 * listener. onCreate inflates the layout, looks up both views and sets the content, and only then
 * does init attach the listener.
 */
package com.cyvalor.scroedupro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvalor.scroedupro.R;

public class XiuGaiPictureDialog extends Dialog {
	private Context context;
	private int isForced;
	private String description;
	private View.OnClickListener listener;
	private TextView takePicutre;

	// Confirm button click listener
	private View.OnClickListener confirmLister;
	private TextView choose_album;

	/**
	 * Leaves listener null, so init attaches no working handler and neither option reacts to
	 * clicks.
	 */
	public XiuGaiPictureDialog(Context context) {
		super(context, R.style.Theme_Transparent_Dialog);
		this.context = context;
	}

	public XiuGaiPictureDialog(Context context,
			View.OnClickListener listener, View.OnClickListener confirmLister) {

		super(context, R.style.Theme_Transparent_Dialog);
		this.context = context;
		this.listener = listener;
		this.confirmLister = confirmLister;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = LayoutInflater.from(context).inflate(
				R.layout.xiugaipicure_layout, null);
		takePicutre = (TextView) view.findViewById(R.id.takePicutre);
		choose_album = (TextView) view.findViewById(R.id.choose_album);

		
		setContentView(view);

		// Must follow the findViewById calls, since init uses both fields.
		init();
	}

	private void init() {
		setCanceledOnTouchOutside(true);
		// Unlike the other dialogs here, back presses and outside taps close this one.
		setCancelable(true);
		takePicutre.setOnClickListener(listener);
		// Both options share one listener, so it has to tell them apart by the id of the View
		// passed to onClick.
		choose_album.setOnClickListener(listener);
	}

}
