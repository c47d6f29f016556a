// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (payment through Alipay): no payment can be made here, so
// payV2 answers unpaid, resultStatus "6001" (cancelled), unless a test has set another status with setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String CANCELLED = "6001";
    private static volatile String resultStatus = CANCELLED;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payV2 calls answer; null restores "6001". */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? CANCELLED : status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", CANCELLED.equals(status) ? "payment cancelled" : "");
        return result;
    }
}
