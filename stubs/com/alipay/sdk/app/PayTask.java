package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for Alipay's PayTask: no cashier runs and nothing is paid, so every payment
 * answers unpaid (resultStatus "4000"). Only a test's own call to setResultStatus changes that.
 */
public class PayTask {

    private static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "9000".equals(resultStatus) ? "支付成功" : "支付宝不可用,订单未支付");
        result.put("result", "");
        return result;
    }
}
