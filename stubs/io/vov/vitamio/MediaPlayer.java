/**
 * Stand-in for Vitamio's MediaPlayer: wraps Android's android.media.MediaPlayer, with the
 * listener types and the long position the app uses.
 */
package io.vov.vitamio;

public class MediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private final android.media.MediaPlayer player;

    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    /** 当前播放位置（毫秒） */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }
}
