/**
 * Stand-in for Aliyun's real-person verification SDK (RPSDK 3.x API): it stands for the
 * verification device, which passes by default and calls back AUDIT_PASS on the main thread.
 * A test can make the next verification fail or be cancelled with setNextResult.
 */
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {
    public enum AUDIT {
        AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code);
    }

    private static volatile AUDIT nextResult;

    public static void initialize(Context context) {
    }

    /** 仅测试调用：下一次认证的结果（只用一次） */
    public static void setNextResult(AUDIT audit) {
        nextResult = audit;
    }

    /**
     * The verify token and context are ignored and no verification screen opens, unlike the real
     * RPSDK, which starts its own verification UI for the token.
     */
    public static void start(String verifyToken, Context context, final RPCompletedListener listener) {
        AUDIT result = nextResult != null ? nextResult : AUDIT.AUDIT_PASS;
        nextResult = null;
        final AUDIT audit = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuditResult(audit, audit.name());
                }
            }
        });
    }
}
