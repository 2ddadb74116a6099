// Stand-in for the Alipay SDK's PayTask: billing is not available here, so payV2 answers unpaid
// (resultStatus 4000) unless a test has set another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "4000";
    private static volatile String testResultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /** Test hook: the status payV2 answers from now on (e.g. "9000"); null restores unpaid. */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus == null ? UNPAID : resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", testResultStatus);
        result.put("memo", UNPAID.equals(testResultStatus) ? "Alipay is not available" : "");
        result.put("result", "");
        return result;
    }
}
