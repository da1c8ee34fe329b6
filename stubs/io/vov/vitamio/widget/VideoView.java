/**
 * Stand-in for Vitamio's VideoView: Android's android.widget.VideoView, taking Vitamio's
 * listener types and a long seek position (milliseconds).
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
    private android.media.MediaPlayer lastPlayer;
    private MediaPlayer lastWrapper;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private MediaPlayer wrap(android.media.MediaPlayer mp) {
        if (lastPlayer != mp || lastWrapper == null) {
            lastPlayer = mp;
            lastWrapper = new MediaPlayer(mp);
        }
        return lastWrapper;
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                l.onPrepared(wrap(mp));
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
        super.setOnErrorListener(l == null ? null : new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return l.onError(wrap(mp), what, extra);
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        super.setOnCompletionListener(l == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                l.onCompletion(wrap(mp));
            }
        });
    }

    /**
     * The long is cast to int, so a position past Integer.MAX_VALUE milliseconds wraps round here,
     * whereas Vitamio's own seekTo takes the long as it is.
     */
    public void seekTo(long msec) {
        super.seekTo((int) msec);
    }
}
