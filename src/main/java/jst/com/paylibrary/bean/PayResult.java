/*
 * Wraps the payment SDK's raw result map and keeps only its resultStatus entry.
 */
package jst.com.paylibrary.bean;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {

    private final String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // A null map and a map without the key both leave the status null.
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    /**
     * 结果码，"9000" 为成功，"6001" 为用户取消
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
