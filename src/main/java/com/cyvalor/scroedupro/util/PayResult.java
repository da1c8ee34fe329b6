package com.cyvalor.scroedupro.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：从 "resultStatus={9000};memo={...};result={...}" 中取 resultStatus
 */
public class PayResult {
    private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult != null) {
            Matcher m = STATUS.matcher(rawResult);
            if (m.find()) {
                resultStatus = m.group(1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
