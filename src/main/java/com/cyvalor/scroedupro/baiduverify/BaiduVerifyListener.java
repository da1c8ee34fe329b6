package com.cyvalor.scroedupro.baiduverify;

/**
 * 人脸认证结果回调
 */
public interface BaiduVerifyListener {
    // 认证并上传成功，result 为服务器返回的 data
    void onSuccess(String result);

    // 认证失败，errorCode 为认证状态
    void onFail(Object errorCode, String errorMessage);
}
