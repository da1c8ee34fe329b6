/*
 * Plays a fixed guide video as soon as the screen opens and closes the screen when playback
 * reaches its end. start(context) is the launcher. Back presses go to the player first, and all
 * players are released when the activity is destroyed.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.view.VideoPlayerView;

public class UsedGuideVideoActivity extends BaseActivity {


    private RelativeLayout rLeft;
    private TextView title;
    public static final String URL = "http://cdn.video.example/guide/guide001.mp4";
    private VideoPlayerView videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_used_guide_video);
        init();
    }

    private void init() {
        rLeft = (RelativeLayout) findViewById(R.id.rLeft);
        title = (TextView) findViewById(R.id.title);
        rLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("使用指南");

        videoPlayer = (VideoPlayerView) findViewById(R.id.video_player);
        videoPlayer.setOnPlayerStateListener(new VideoPlayerView.OnPlayerStateListener() {
            @Override
            public void onStatePrepared() {
            }

            @Override
            public void onStateNormal() {

            }

            @Override
            public void onStateAutoComplete() {
                finish();
            }
        });
        videoPlayer.setUp(URL, JZVideoPlayer.SCREEN_WINDOW_NORMAL,
                "");
        // Simulating a tap on the start button begins playback with no user action. setUp must run
        // first so the player has the address to play.
        videoPlayer.startButton.performClick();
    }

    @Override
    public void onBackPressed() {
        // backPress() returns true when the player consumed the press, and in that case the
        // activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, UsedGuideVideoActivity.class));
    }

}
