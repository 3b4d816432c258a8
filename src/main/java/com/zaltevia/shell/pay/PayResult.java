package com.zaltevia.shell.pay;

import java.util.Map;

/**
 * 支付宝支付的结果（PayTask.payV2 的返回）：resultStatus 为 "9000" 表示支付成功，
 * result 为支付结果的内容
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
