/*
 * Parses the auth result map once in the constructor into fields that the getters and toString
 * read. The result string is split on ampersands, and each key=value pair is matched to one of
 * three known keys.
 */
package com.ixterix.read.utils;

import java.util.Map;

/**
 * Alipay's auth result map: resultStatus, result, memo, and from result's key=value& pairs
 * result_code, auth_code and alipay_open_id.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        // A null result leaves resultCode, authCode and alipayOpenId null.
        if (result != null) {
            for (String pair : result.split("&")) {
                // Split on the first '=' only, so a value that contains '=' keeps it.
                int i = pair.indexOf('=');
                // Pairs without '=' are skipped.
                if (i < 0) {
                    continue;
                }
                String key = pair.substring(0, i);
                String value = pair.substring(i + 1);
                // With removeBrackets, a value "\"abc\"" becomes abc. The length check keeps a
                // lone quote from being cut to an empty range.
                if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                    value = value.substring(1, value.length() - 1);
                }
                // Unknown keys are ignored; if a key repeats, the last value wins.
                if ("result_code".equals(key)) {
                    resultCode = value;
                } else if ("auth_code".equals(key)) {
                    authCode = value;
                } else if ("alipay_open_id".equals(key)) {
                    alipayOpenId = value;
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        // Includes authCode, which has no getter here.
        return "authCode={" + authCode + "}; resultStatus={" + resultStatus + "}; memo={" + memo + "}; result={" + result + "}";
    }
}
