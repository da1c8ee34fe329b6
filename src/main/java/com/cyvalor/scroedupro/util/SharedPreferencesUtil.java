/*
 * Stores and reads strings, longs and booleans in the private preferences file DATA_NAME, and a
 * few methods take a different file name or Context. The static share field is created from
 * Constant.sContext by whichever accessor runs first and is reused afterwards, so
 * Constant.sContext must be set before the first call to any method that takes no Context. Writes
 * use commit, which writes synchronously and returns success, but only remove and removeAll pass
 * that result back. getData copies the stored token, device token, expiry time and security value
 * into Constant's static fields.
 */
package com.cyvalor.scroedupro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存读取文件内容
 */
public class SharedPreferencesUtil {
    /**
     * Shared by every method that works on DATA_NAME; it stays null until the first of them runs.
     */
    public static SharedPreferences share;
    public static final String DATA_NAME = "e_safety_student";

    /**
     * 设置键值对数据
     */
    public static void setParameter(String key, String value) {
        if (share == null) {
            share = Constant.sContext.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 设置键值对数据，写入指定文件
     */
    public static void setParameter(String fileName, String key, String value) {
        // Opens the named file on each call and does not use or set share.
        SharedPreferences.Editor editor = Constant.sContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * 设置long型数据
     */
    public static void setParameter(String key, long value) {
        if (share == null) {
            share = Constant.sContext.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = share.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 设置Boolean数据
     */
    public static void setParameter(String key, Boolean value) {
        if (share == null) {
            share = Constant.sContext.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 读取Long型数据
     */
    public static long getLongData(String key) {
        if (share == null) {
            share = Constant.sContext.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        }
        // A key that was never stored reads as 0.
        long ret = share.getLong(key, 0L);
        return ret;
    }

    /**
     * 读取Boolean型数据
     */
    public static Boolean getBoolean(String key) {
        if (share == null) {
            share = Constant.sContext.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        }
        // A missing key reads as false.
        Boolean ret = share.getBoolean(key, false);
        return ret;
    }

    /**
     * 读取String型数据
     */
    public static String getStringData(String key) {
        if (share == null) {
            share = Constant.sContext.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        }
        // A missing key reads as an empty string, never null.
        String ret = share.getString(key, "");
        return ret;
    }

    /** 获取 */
    public static String get(Context ctx, String fileName, String key) {
        // Uses the given Context instead of Constant.sContext, so it works before
        // Constant.sContext is set.
        SharedPreferences prefs = ctx.getSharedPreferences(fileName,Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * 获取全局参数，主要包括token，DeviceToekn，Security,token验证失效时间
     */
    public static void getData() {
        if (SharedPreferencesUtil.share == null) {
            SharedPreferencesUtil.share = Constant.sContext.getSharedPreferences(
                    SharedPreferencesUtil.DATA_NAME, Context.MODE_PRIVATE);
        }
        if (SharedPreferencesUtil.share != null) {
            // Missing keys leave Constant.token, mDeviceToken and mSecurity as empty strings and
            // Constant.exp as 0.
            Constant.token = share.getString("token", "");
            Constant.mDeviceToken = share.getString("deviceToken", "");
            Constant.exp = share.getLong("exp", 0L);
            Constant.mSecurity = share.getString("Security", "");
        }
    }

    /**
     * delete Prefs
     * @return 是否删除成功
     */
    public static boolean remove(Context context, String name, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean commitedSuc = false;
        // A key that is absent is not written, so the result is false both for a missing key and
        // for a failed commit.
        if (sharedPreferences.contains(key)) {
            editor.remove(key); 
            commitedSuc = editor.commit();  
            editor.apply();
        }
        return commitedSuc;
    }

    /**
     * delete all SharedPreferences
     * @return 是否清除成功
     */
    public static boolean removeAll(Context context, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.clear();
        // Removes every key in the named file and returns whether the commit succeeded.
        return editor.commit();
    }
}
