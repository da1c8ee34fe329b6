package com.cyvalor.scroedupro.util;

/**
 * 接口回调
 */
public class MyWebViewListener {
    // 页面加载完成
    public void onLoadComplete() { }

    //  Js回调函数
    public void onJsCallBack(String result) {}

    // js alert回调函数
    public void onJsAlertResult(String msg) {}

    // url发生改变
    public void onUrlChange(String url) {}
}
