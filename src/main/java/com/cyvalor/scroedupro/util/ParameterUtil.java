/*
 * Collects key-value pairs, in the order they are added, as the NameValuePair list that
 * HttpUtilsImpl sends.
 */
package com.cyvalor.scroedupro.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 接收http接口参数
 */
public class ParameterUtil {
    /**
     * 参数集
     */
    private List<NameValuePair> parameters = new ArrayList<NameValuePair> ();

    /**
     * 添加参数
     */
    public void addParams(String key, Object value) {
        // A null value throws here. Duplicate keys are kept as separate pairs.
        parameters.add(new BasicNameValuePair(key, value.toString()));
    }

    /**
     * 获取一组参数
     * @return 返回参数集
     */
    public List<NameValuePair> getParamters() {
        Log.d("JXJY", "接口参数:" + parameters.toString());
        // An empty list is returned as null. Otherwise the live list is returned, so later
        // addParams calls also change it.
        return parameters.size() > 0 ? parameters : null;
    }
}
