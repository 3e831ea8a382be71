/*
 * Reuses one static Toast built with the first caller's context, so each later call only swaps its
 * text and shows it again instead of stacking new toasts.
 */
package com.elnenor.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {
    private static Toast toast;

    public static void show(Context context, String message) {
        // Contexts from later calls are ignored; the first one stays referenced through the static
        // field.
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
}
