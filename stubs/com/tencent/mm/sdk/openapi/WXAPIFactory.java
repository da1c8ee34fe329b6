/**
 * Stand-in for the old WeChat SDK's WXAPIFactory: there is no WeChat here, so the API reports
 * WeChat as not installed and sends no payment, unless a test has called setWXAppInstalled(true).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static volatile boolean wxAppInstalled = false;

    /** 仅测试调用：是否当作已安装微信 */
    public static void setWXAppInstalled(boolean installed) {
        wxAppInstalled = installed;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean isWXAppInstalled() {
                return wxAppInstalled;
            }

            @Override
            public boolean registerApp(String id) {
                if (!wxAppInstalled) {
                    return false;
                }
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                // 未安装微信或未注册时无法发起支付
                return wxAppInstalled && req != null && registeredAppId != null && registeredAppId.equals(req.appId);
            }
        };
    }
}
