/*
 * Maps the first character of a string to a list-section label. An ASCII letter becomes upper
 * case, "1" yields 热门, and anything else, including null or empty input, yields 定位.
 */
package com.cyvalor.scroedupro.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinyinUtils {
    /**
     * 获取首字母
     */
    public static String getFirstLetter(String str) {
        if (TextUtils.isEmpty(str)) {
            return "定位";
        }
        // Only the first character is tested. For example, "beijing" gives "b", which matches the
        // pattern and returns "B", while "北京" falls through to 定位.
        String sortString = str.substring(0, 1);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(sortString).matches()) {
            return sortString.toUpperCase();
        } else {
            if ("0".equals(sortString)) {
                return "定位";
            } else if ("1".equals(sortString)) {
                return "热门";
            } else {
                return "定位";
            }
        }
    }
}
