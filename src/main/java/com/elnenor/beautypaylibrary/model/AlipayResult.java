/*
 * Wraps the raw result map of an Alipay payment into three string fields read through getters;
 * toString joins all three into one line.
 */
package com.elnenor.beautypaylibrary.model;

import java.util.Map;

/**
 * The map PayTask.payV2 answers: resultStatus (9000 paid, 8000 pending, 6001 cancelled,
 * 6004 unknown, 4000 failed ...), result (the signed order answer) and memo.
 */
public class AlipayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of throwing.
        if (rawResult == null) {
            return;
        }
        // Keys absent from the map also give null fields.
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

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
