package com.cyvalor.scroedupro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

@ContentView(R.layout.guide_layout)
public class GuideActivity extends BaseActivity {
    private LoadingHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the @ContentView layout after super.onCreate has set up the base layout.
        ViewUtils.inject(this);
        Utils.getScreenInfo(this);
        SharedPreferencesUtil.getData();
    }

    private void setTimer(final long delayMillis) {
        // Drops the timer of an earlier resume, so only one runnable is pending.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new LoadingHandler();
        // After delayMillis ms, moves on only if the receiver found a network. Otherwise the guide
        // stays until the next resume restarts the timer.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //检查网络是否链接
                if (!isDisconnected){
                    checkIsLogin(MainActivity.class);
                    AppManager.getAppManagerInstance().finishActivity(GuideActivity.class);
                }
            }
        }, delayMillis);
    }

    class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending runnable so it cannot navigate after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting on every resume runs the check again after returning from the settings page.
        setTimer(2000);
    }

    @Override
    protected boolean isRequestPermission() {
        return false;
    }
}
