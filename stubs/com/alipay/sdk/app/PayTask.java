/**
 * Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so pay() answers unpaid
 * (resultStatus 6001) unless a test has called setPaid(true). The answer has the SDK's
 * "resultStatus={..};memo={..};result={..}" form that the app's PayResult parses.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** 仅测试调用：之后的支付是否成功 */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** 支付（须在子线程调用），返回支付结果串 */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // The order string is ignored and no Alipay cashier opens, unlike the real PayTask.
        if (paid) {
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
