/** Stand-in for the Alibaba UTDID jar's StringUtils (shipped with Umeng): isEmpty only. */
package com.ta.utdid2.android.utils;

public class StringUtils {
    /** null 或长度为 0 时为 true */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
