/** Stand-in for Umeng push's PushAgent: no push service here, so onAppStart does nothing. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** 统计应用启动（无推送服务，不做任何事） */
    public void onAppStart() {
    }
}
