// Stand-in for the Alipay SDK (com.alipay.sdk), which no reachable registry serves.
// Billing is not rebuilt: payV2 answers with a payment that was not made; nothing is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Always the answer of an unmade payment: resultStatus 6001 (user cancelled). */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成：本设备不支持支付宝支付");
        result.put("result", "");
        return result;
    }
}
