/** Stand-in for niniloveyou's StateButton: a plain Button (the app only sets its click listener). */
package com.deadline.statebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Unlike the library's StateButton, any state colour, stroke or radius attributes set in XML are
 * ignored here.
 */
public class StateButton extends Button {
    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
