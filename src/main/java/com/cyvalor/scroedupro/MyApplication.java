package com.cyvalor.scroedupro;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyUtils;
import com.cyvalor.scroedupro.util.Constant;

/**
 * 应用入口：全局Context、ARouter、人脸认证SDK
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // SharedPreferencesUtil 与 DataUtil 都依赖它
        Constant.sContext = getApplicationContext();
        // BaseActivity.onCreate 中 ARouter.getInstance().inject(this) 需要先初始化
        ARouter.init(this);
        // 登录页的人脸登录早于 MainActivity，认证SDK在此先初始化
        BaiduVerifyUtils.initAccessTokenLicenseFile(this);
    }
}
