/*
 * Copies the three entries of a payment result map into fields when constructed. A missing key
 * leaves that field null, and toString prints all three for logging.
 */
package com.ixterix.read.utils;

import java.util.Map;

/**
 * Alipay's pay result map: resultStatus, result, memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
