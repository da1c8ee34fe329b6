/*
 * Shows a download progress dialog that neither an outside touch nor the back key can close, with
 * a percentage title, a progress bar and one button whose text and listener come from the caller.
 * In init, xUtils ViewUtils.inject fills the annotated view fields from the inflated layout.
 * refreshProgress must therefore run only after onCreate, since until then those fields are null.
 */
package com.cyvalor.scroedupro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.R;

public class MyDownloadDialog extends Dialog {
	private Context context;
	private String text;// 内容
	private View.OnClickListener listener;// 回调
	@ViewInject(R.id.dialog_download_title)
	private TextView mTitle;
	@ViewInject(R.id.dialog_download_progress)
	private ProgressBar mProgress;
	@ViewInject(R.id.dialog_download_cancel)
	private Button mCancel;

	public MyDownloadDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDownloadDialog(Context context, String text, View.OnClickListener listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.text = text;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		setCanceledOnTouchOutside(false); //触摸屏幕不可关闭
        setCancelable(false);//按返回键不可关闭
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_progress, null);
        ViewUtils.inject(this,view);
        mTitle.setText("正在下载 (0%)");
        mProgress.setProgress(0);
        mCancel.setText(text);
        mCancel.setOnClickListener(listener);
        setContentView(view);
	}

	/**
     * 下载进度
     * @param size
     */
	public void refreshProgress(int size){
		// size serves as both the title percentage and the bar value; for example, 42 shows "正在下载
		// (42%)" with the number coloured, and the bar gets 42 against its own maximum.
		Spanned content = Html.fromHtml("正在下载 (<font color=#ff9800>"+size+"%</font>)");
		mTitle.setText(content);
		mProgress.setProgress(size);
	}
}
