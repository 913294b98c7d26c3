/*
 * Reads resultStatus out of a semicolon-separated payment result string. Other parts are ignored,
 * and the status stays null if no part starts with the key.
 */
package com.elmera.ewater.alipay;

/**
 * 支付宝支付结果，解析形如 resultStatus={9000};memo={...};result={...} 的字符串
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = getValue(part, "resultStatus=");
            }
        }
    }

    /** 取 key={value} 中的value */
    private String getValue(String content, String key) {
        // Braces are stripped only when both are present. For example, resultStatus={9000} with
        // key resultStatus= gives 9000.
        String value = content.substring(key.length());
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    /** 9000成功，8000确认中，6001取消，其余为失败 */
    public String getResultStatus() {
        return resultStatus;
    }
}
