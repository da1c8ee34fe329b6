/*
 * Shows a non-cancelable dialog with a description, a text answer field and a submit button, then
 * reads the typed answer back as an int. Dialog runs onCreate on the first show(), and that is
 * where the layout is inflated and wired, so getAnswer works only after the dialog has been shown.
 * The submit button runs the caller's listener, or simply dismisses the dialog when no listener
 * was given.
 */
package com.cyvalor.scroedupro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvalor.scroedupro.R;

public class MyPromptQuestionDialog extends Dialog {

    private Context context;
    private String description;
    private View.OnClickListener listener;
    /**
     * Assigned in init, so it stays null until onCreate has run; getAnswer reads it.
     */
    private EditText dialog_prompt_question_answer;

    /**
     * Uses the default dialog theme and leaves description and listener null, so the submit button
     * only dismisses.
     */
    public MyPromptQuestionDialog(final Context context) {
        super(context);
        this.context = context;
    }

    public MyPromptQuestionDialog(Context context, String description, View.OnClickListener listener) {
        super(context, R.style.alertDialog);
        this.context = context;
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
        // Back presses and outside taps are ignored, so the dialog closes only through the submit
        // path.
        setCancelable(false);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt_question, null);
        TextView dialog_prompt_question_description = (TextView) view.findViewById(R.id.dialog_prompt_question_description);
        dialog_prompt_question_answer = (EditText) view.findViewById(R.id.dialog_prompt_question_answer);
        Button dialog_prompt_question_submit = (Button) view.findViewById(R.id.dialog_prompt_question_submit);

        dialog_prompt_question_description.setText(description);
        // A supplied listener replaces the dismiss handler, so that listener must close the dialog
        // itself if the dialog should close.
        if (listener != null) {
            dialog_prompt_question_submit.setOnClickListener(listener);
        } else {
            dialog_prompt_question_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        setContentView(view);
    }

    /**
     * An empty field returns -1 and "12" returns 12. A typed "-1" also returns -1, the same as
     * empty. Text such as "1.5" or "abc" makes Integer.parseInt throw NumberFormatException.
     */
    public int getAnswer() {
        String answer = dialog_prompt_question_answer.getText().toString();
        if (!TextUtils.isEmpty(answer)) {
            return Integer.parseInt(answer);
        }

        return -1;
    }
}
