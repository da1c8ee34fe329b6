package com.cyvalor.scroedupro.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateTimeUtil {

    // 用时：秒 → "X小时Y分Z秒" / "Y分Z秒"
    public static String getTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? h + "小时" + m + "分" + s + "秒" : m + "分" + s + "秒";
    }

    // 倒计时：毫秒 → "mm:ss" / "HH:mm:ss"
    public static String getTimeFromInt(int millis) {
        int seconds = Math.max(0, millis / 1000);
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    // 毫秒时间戳 → "yyyy-MM-dd HH:mm:ss"
    public static String getDateTimeFromMillis(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
