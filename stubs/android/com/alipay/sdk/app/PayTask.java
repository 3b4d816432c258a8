// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served). Payment is not rebuilt: payV2 answers
// unpaid (resultStatus "6001", the user left the payment). Only a test's own call, setNextAnswerForTest, gives the
// next payV2 another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextAnswer;

    public PayTask(Activity activity) {
    }

    /** Tests only: the next payV2 answer (resultStatus, result, memo), cleared once used. */
    public static synchronized void setNextAnswerForTest(Map<String, String> answer) {
        nextAnswer = answer == null ? null : new HashMap<String, String>(answer);
    }

    private static synchronized Map<String, String> takeNextAnswer() {
        Map<String, String> m = nextAnswer;
        nextAnswer = null;
        return m;
    }

    /** Pays (call it off the main thread); answers resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = takeNextAnswer();
        if (answer != null) {
            return answer;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
