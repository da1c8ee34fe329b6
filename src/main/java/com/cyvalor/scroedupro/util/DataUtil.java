/*
 * Static helpers that parse server responses with fastjson. Most getters return a default (an
 * empty string, 0 or false) when the key is missing or parsing fails, so a default cannot be told
 * apart from a real value. checkIsSuccess also treats code 401 as an ended session: it clears the
 * token in Constant and in SharedPreferences and opens LoginActivity.
 */
package com.cyvalor.scroedupro.util;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvalor.scroedupro.ui.LoginActivity;

/**
 * @description 解析服务器传回的数据  获取各字段
 */
public class DataUtil {

	public static boolean checkIsSuccess(String response) {
		Integer code = 0;
		try {
			JSONObject json = JSONObject.parseObject(response);
			// This is a substring test on the raw text, so "code" anywhere in it triggers the
			// lookup. When no code key exists, code stays 0 and the result is false. When the key
			// exists with no value, unboxing null throws inside the try, and the result is again
			// false.
			if(response.contains("code")) {
				code = json.getInteger("code");
			}
			if (code == 401) {
				Constant.token = "";
				Constant.exp = 0;
				Constant.mDeviceToken = "";
				SharedPreferencesUtil.setParameter("token", "");
				SharedPreferencesUtil.setParameter("exp", 0L);
				SharedPreferencesUtil.setParameter("refresh_exp", 0L);
				if(Constant.sContext != null){
					Intent intent = new Intent(Constant.sContext, LoginActivity.class);
					// NEW_TASK is needed because sContext may not be an Activity, and CLEAR_TOP
					// drops any activities above an existing LoginActivity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					Constant.sContext.startActivity(intent);
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Only 200 counts as success; 0 (no code) and any other code give false.
		return code == 200;
	}
	public static boolean SMSCheckIsSuccess(String response) {
		Integer code = 0;
		// Expects a JSON array whose first element is the status, with 0 meaning success. There is
		// no try, so malformed input throws to the caller.
		JSONArray json = JSONArray.parseArray(response);
		Log.d("JXJY","短信返回状态>>>"+json.getInteger(0));
		code=json.getInteger(0);
		return code == 0;
	}
	public static String getReturnDesc(String response) {
		try {
			JSONObject json = JSONObject.parseObject(response);
			// msg takes priority; a success value of 0 with no msg gives the fixed not-found
			// message, and anything else gives an empty string.
			if(json.containsKey("msg")){
				return json.getString("msg");
			}
			if(json.containsKey("success")){
				if(json.getInteger("success")==0){
					return "抱歉，用户信息不存在!";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return "";
	}

	public static boolean jobCheckIsSuccess(String response) {
		JSONObject json = JSONObject.parseObject(response);
		// Unlike most helpers here, it catches nothing: a parse failure or a missing status throws
		// to the caller.
		Integer status = json.getInteger("status");
		return status == 1;
	}

	public static String jobGetReturnDesc(String response) {
		try {
			JSONObject json = JSONObject.parseObject(response);
			if(json.containsKey("info")){
				return json.getString("info");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	public static String getStringData(String response, String key) {
		try {
			JSONObject json = JSONObject.parseObject(response);
			if(json.containsKey(key)){
				return json.getString(key);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns 0 both for a missing key and for a parse failure.
	 */
	public static Integer getIntegerData(String response, String key) {
		try {
			JSONObject json = JSONObject.parseObject(response);
			if(json.containsKey(key)){
				return json.getInteger(key);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	public static Double getDoubleData(String response, String key) {
		double value = 0;
		try {
			JSONObject json = JSONObject.parseObject(response);

			if(json.containsKey(key)){
				// getDoubleValue turns a null value into 0.
				value = json.getDoubleValue(key);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static Long getLongData(String response, String key) {
		long value = 0;
		try {
			JSONObject json = JSONObject.parseObject(response);
			if(json.containsKey(key)){
				value = json.getLongValue(key);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static Boolean getBooleanData(String response, String key) {
		boolean value = false;
		try {
			JSONObject json = JSONObject.parseObject(response);
			if(json.containsKey(key)){
				value = json.getBooleanValue(key);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}


	/**
	 * Behaves the same as getStringData.
	 */
	public static String getData (String response, String key) {
		try {
			JSONObject json = JSONObject.parseObject(response);
			if(json.containsKey(key)){
				return json.getString(key);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getMessage(String response) {
		try {
			JSONObject json = JSONObject.parseObject(response);
			if(json.containsKey("message")){
				return json.getString("message");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
