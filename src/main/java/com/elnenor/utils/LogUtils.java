/*
 * Thin wrappers over android.util.Log: d(msg) and log(msg) use one fixed tag, while the other
 * methods take the caller's tag and log at debug, info or verbose level.
 */
package com.elnenor.utils;

import android.util.Log;

/** Log lines of the camera and content code. */
public class LogUtils {

    private static final String TAG = "camera21";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives a null
        // message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
