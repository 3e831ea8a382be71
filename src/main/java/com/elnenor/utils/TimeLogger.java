/*
 * Measures time between log points with one shared static timestamp, so logElapsed reports the gap
 * since the latest logStart or logElapsed from any caller.
 */
package com.elnenor.utils;

import androidx.annotation.NonNull;

public class TimeLogger {
    private static long lastTimestamp = 0;

    public static void logElapsed(@NonNull String message) {
        long currentTimestamp = System.currentTimeMillis();
        // Before any logStart the timestamp is 0, so the first gap is the full epoch time in
        // milliseconds.
        long elapsed = currentTimestamp - lastTimestamp;
        lastTimestamp = currentTimestamp;
        logDebug(message, "[Timestamp Elapsed：" + elapsed + "]");
    }

    public static void logStart(@NonNull String message) {
        lastTimestamp = System.currentTimeMillis();
        logDebug(message, "[Timestamp Started：" + lastTimestamp + "]");
    }

    public static void logVerbose(String message,String tag) {
    }

    public static void logDebug(String message,String tag) {
    }
}
