package com.cyvalor.scroedupro.baiduverify;

import android.app.Activity;
import android.content.Context;

import com.alibaba.security.rp.RPSDK;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.ali_rpsdk.AliVerifyListener;
import com.cyvalor.scroedupro.util.ali_rpsdk.AliVerifyUtils;

import java.util.HashMap;

/**
 * 人脸认证入口：按调用方写入的偏好组装参数，走 AliVerifyUtils 的认证流程
 * type: "0"登录 "1"正式考试 "2"模拟考试 "3"学习
 */
public class BaiduVerifyUtils {

    // 初始化认证SDK
    public static void initAccessTokenLicenseFile(Context context) {
        RPSDK.initialize(context.getApplicationContext());
    }

    public static void baiduLiveVerify(Activity activity, final BaiduVerifyListener listener, String type) {
        HashMap<String, String> config = new HashMap<>();
        config.put("idcard", SharedPreferencesUtil.getStringData("account"));
        config.put("userid", SharedPreferencesUtil.getStringData("userid"));
        config.put("userplanid", SharedPreferencesUtil.getStringData("userPlanId"));
        config.put("upload_time", SharedPreferencesUtil.getStringData("uploadTime"));
        AliVerifyUtils.aliFVBioOnly(activity, new AliVerifyListener() {
            @Override
            public void onSuccess(String result, String verifyToken) {
                listener.onSuccess(result);
            }

            @Override
            public void onFail(RPSDK.AUDIT audit, String msg) {
                listener.onFail(audit, msg);
            }
        }, config, type);
    }
}
