/*
 * Gives several names to four log levels: d, logDebug, log and msg end in debug, logInfo in info,
 * logWarning in warn, and e, error and logError each call Log.e. Variants without a tag use the
 * tag Logger2.
 */
package com.elnenor.datingwalletlib.frame.util.log;

import android.util.Log;

/**
 * Log lines of the wallet, pay and video code. Debug and info lines are written only while
 * debug is on (test environments switch it on); warnings and errors always.
 */
public class Logger2 {

    /**
     * Either this flag or debugEnabled switches on debug and info output; both start off.
     */
    public static boolean debug = false;
    public static boolean debugEnabled = false;

    /**
     * Read on every call, so flipping a flag takes effect from the next line logged.
     */
    private static boolean on() {
        return debug || debugEnabled;
    }

    public static void d(String msg) {
        debug("Logger2", msg);
    }

    public static void debug(String tag, String msg) {
        if (on()) {
            // String.valueOf turns a null message into the text null, so no level fails on a null
            // message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg) {
        debug("Logger2", msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (on()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e("Logger2", String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void msg(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logWarning(String msg) {
        warn("Logger2", msg);
    }
}
