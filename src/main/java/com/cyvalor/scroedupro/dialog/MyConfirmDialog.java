/*
 * Shows a confirm dialog with a title, a description, a left button and a right button, each wired
 * to a listener from the caller. The constructors store the texts, the listeners and the
 * isCanCancel flag. onCreate calls init, which applies that flag to both outside-touch and
 * back-key cancelling, inflates the confirm layout and wires the buttons. The right-only and
 * listener-pair constructors turn cancelling off, the two-text one leaves it on, and the last
 * takes it as an argument.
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
 * 确认对话框
 */
public class MyConfirmDialog extends Dialog{
	
	/**
	 * Defaults to true, which the context-only constructor and the first two-text constructor
	 * keep.
	 */
	private boolean isCanCancel = true; // 是否能取消
	private Context context;
    private String title, description;
    private String left_btn_txt, right_btn_txt;
    private TextView dialog_confirm_cancel;
    private View.OnClickListener left_btn_listener, right_btn_listener;
    
    public MyConfirmDialog(Context context) {
		super(context);
		this.context = context;
	}
    
    /**
     * 左右均可选择
     * @param context
     * @param title
     * @param description
     * @param left_btn_txt
     * @param right_btn_txt
     * @param left_btn_listener
     * @param right_btn_listener
     */
    public MyConfirmDialog(Context context,String title, String description, String left_btn_txt, String right_btn_txt,View.OnClickListener left_btn_listener,View.OnClickListener right_btn_listener) {
        super(context, R.style.Theme_Transparent_Dialog);
        this.context = context;
        this.title = title;
        this.description = description;
        this.left_btn_txt = left_btn_txt;
        this.right_btn_txt = right_btn_txt;
        this.left_btn_listener = left_btn_listener;
        this.right_btn_listener = right_btn_listener;
    }
    
    /**
     * 右侧可选择
     * @param context
     * @param title
     * @param description
     * @param right_btn_txt
     * @param right_btn_listener
     */
    public MyConfirmDialog(Context context,String title, String description, String right_btn_txt,View.OnClickListener right_btn_listener) {
    	super(context, R.style.Theme_Transparent_Dialog);
    	this.context = context;
    	this.title = title;
    	this.description = description;
    	this.right_btn_txt = right_btn_txt;
    	this.right_btn_listener = right_btn_listener;
    	// With no left text the left button is hidden, and with cancelling off, the right button's
    	// listener is the only way left to close the dialog.
    	this.isCanCancel = false ;
    	
    }
    /**
     * 左右按钮监听(不可取消)
     * @param context
     * @param title
     * @param description
     * @param left_btn_listener
     * @param right_btn_listener
     */
    public MyConfirmDialog(Context context,String title, String description,View.OnClickListener left_btn_listener,View.OnClickListener right_btn_listener) {
        super(context, R.style.Theme_Transparent_Dialog);
        this.context = context;
        this.title = title;
        this.description = description;
        this.left_btn_listener = left_btn_listener;
        this.right_btn_listener = right_btn_listener;
        // Both texts stay null, so init hides the left button even though its listener is stored,
        // and the right button keeps its label from the layout.
        this.isCanCancel = false;
    }
    
    
    /**
     * 
     * @param context  上下文
     * @param isCanCancel 是否可取消（特殊情况下禁止弹窗取消）
     * @param title    标题
     * @param description   描述
     * @param left_btn_txt  左侧按钮文字
     * @param right_btn_txt  右侧按钮文字
     * @param left_btn_listener  左侧按钮点击事件
     * @param right_btn_listener  右侧按钮点击事件
     */
    public MyConfirmDialog(Context context,boolean isCanCancel,String title, String description, String left_btn_txt, String right_btn_txt,View.OnClickListener left_btn_listener,View.OnClickListener right_btn_listener) {
        super(context, R.style.Theme_Transparent_Dialog);
        this.context = context;
        this.title = title;
        this.description = description;
        this.left_btn_txt = left_btn_txt;
        this.right_btn_txt = right_btn_txt;
        this.left_btn_listener = left_btn_listener;
        this.right_btn_listener = right_btn_listener;
        this.isCanCancel = isCanCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
    	setCanceledOnTouchOutside(isCanCancel); //触摸屏幕可关闭
    	setCancelable(isCanCancel);//按返回键可关闭
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        TextView titleTV = (TextView) view.findViewById(R.id.dialog_confirm_title);
        TextView descriptionTV = (TextView) view.findViewById(R.id.dialog_confirm_description);
        dialog_confirm_cancel = (TextView) view.findViewById(R.id.dialog_confirm_cancel);
        TextView submitBtn = (TextView) view.findViewById(R.id.dialog_confirm_submit);
        titleTV.setText(title);
        descriptionTV.setText(description);
        // The left button shows only when its text is non-empty; otherwise it is removed from the
        // layout with GONE, not just made invisible.
        if (!TextUtils.isEmpty(left_btn_txt)) dialog_confirm_cancel.setText(left_btn_txt);
        else dialog_confirm_cancel.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(right_btn_txt)) submitBtn.setText(right_btn_txt);
        // With no left listener the left button simply dismisses; a caller's listener replaces
        // that, so it must dismiss the dialog itself if the tap should close it.
        if (left_btn_listener == null) dialog_confirm_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyConfirmDialog.this.dismiss();
            }
        });
        else dialog_confirm_cancel.setOnClickListener(left_btn_listener);
        // The right button gets no default action; its listener is set as given and must close the
        // dialog itself if needed.
        submitBtn.setOnClickListener(right_btn_listener);
        setContentView(view);
    }
}
