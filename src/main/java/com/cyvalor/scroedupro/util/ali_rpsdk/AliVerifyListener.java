/*
 * Receives face-verification outcomes: server data and token on success, audit status and message
 * otherwise.
 */
package com.cyvalor.scroedupro.util.ali_rpsdk;

import com.alibaba.security.rp.RPSDK;

/**
 * 阿里实人认证，监听接口
 * 1.认证成功
 * 2.认证失败
 * 3.未认证
 */
public interface AliVerifyListener {
    void onSuccess(String result, String verifyToken);

    void onFail(RPSDK.AUDIT audit, String msg);
}
