// Stand-in for the Alipay SDK's PayTask: no payment can be made here, so payV2 answers "6001"
// (the user left the cashier, unpaid) unless a test's own call set the next answer first.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextResult;

    /** Test hook: the answer of the next payV2 call only (e.g. resultStatus "9000"; a null result names the order paid). */
    public static synchronized void setNextResult(String resultStatus, String result, String memo) {
        nextResult = answer(resultStatus, result, memo);
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            Map<String, String> r = nextResult;
            nextResult = null;
            // a paid answer without a result of its own names the order it paid, as the cashier's result does
            if (r != null && r.get("result").isEmpty()) r.put("result", orderInfo);
            return r != null ? r : answer("6001", "", "user cancelled");
        }
    }

    public String getVersion() {
        return "stand-in";
    }

    private static Map<String, String> answer(String resultStatus, String result, String memo) {
        Map<String, String> m = new HashMap<>();
        m.put("resultStatus", resultStatus);
        m.put("result", result == null ? "" : result);
        m.put("memo", memo == null ? "" : memo);
        return m;
    }
}
