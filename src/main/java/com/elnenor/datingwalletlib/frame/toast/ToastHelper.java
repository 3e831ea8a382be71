/*
 * Shows toasts through CustomToast but suppresses a repeat of the last shown text within a time
 * window. It uses two static fields shared by all callers.
 */
package com.elnenor.datingwalletlib.frame.toast;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 相同内容的toast在2秒内不重复显示
 */

public class ToastHelper {
    private static CharSequence lastMessage;
    private static long lastShowTime;

    public static void showToast(final Context context, final CharSequence message) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            if (TextUtils.equals(lastMessage, message)) {
                // Suppressed calls leave lastShowTime unchanged, so the window runs from the last
                // toast shown. For example, the same text at 0, 1500 and 2500 ms shows at 0 and
                // 2500, and the repeat uses LENGTH_LONG.
                if (currentTimeMillis - lastShowTime <= 2000) {
                    return;
                } else {
                    lastShowTime = currentTimeMillis;
                    lastMessage = message;
                    CustomToast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            } else {
                CustomToast.makeText(context, message, Toast.LENGTH_SHORT).show();
                lastShowTime = currentTimeMillis;
                lastMessage = message;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
