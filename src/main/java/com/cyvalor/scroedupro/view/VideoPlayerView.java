/*
 * Lets outside code react to three state changes of the JZVideoPlayerStandard player. Each
 * overridden state callback runs the base handling, then forwards the event to one optional
 * listener.
 */
package com.cyvalor.scroedupro.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

public class VideoPlayerView extends JZVideoPlayerStandard {
    /**
     * Holds at most one listener. Null means the base player handles state changes alone.
     */
    private OnPlayerStateListener onPlayerStateListener;

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStateNormal() {
        // The listener is called only after the base player's own handling for this state has run.
        super.onStateNormal();
        if (onPlayerStateListener != null) {
            onPlayerStateListener.onStateNormal();
        }
    }

    @Override
    public void onStatePrepared() {
        super.onStatePrepared();
        if (onPlayerStateListener != null) {
            onPlayerStateListener.onStatePrepared();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (onPlayerStateListener != null) {
            onPlayerStateListener.onStateAutoComplete();
        }
    }

    @Override
    public void onCompletion() {
        // Completion is not forwarded, so the listener receives only the normal, prepared and
        // auto-complete states.
        super.onCompletion();
    }

    /**
     * Replaces any earlier listener. Passing null stops forwarding.
     */
    public void setOnPlayerStateListener(OnPlayerStateListener onPlayerStateListener) {
        this.onPlayerStateListener = onPlayerStateListener;
    }

    public interface OnPlayerStateListener {
        void onStateNormal();
        void onStatePrepared();
        void onStateAutoComplete();
    }
}
