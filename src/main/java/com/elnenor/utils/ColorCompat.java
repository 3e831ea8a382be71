/*
 * Reads a color resource, using Context.getColor on Android 6.0 and later and otherwise calling
 * Resources.getColor(int) through reflection.
 */
package com.elnenor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import java.lang.reflect.Method;

public class ColorCompat {

    public static int getCompatColor(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(resId);
        } else {
            try {
                Resources resources = context.getResources();
                Method method = resources.getClass().getMethod("getColor", int.class);
                method.setAccessible(true);
                Object object = method.invoke(resources, resId);
                return (int) object;
            } catch (Throwable throwable) {
                // Any failure, including a missing resource surfacing as an invocation error,
                // yields black instead of an exception.
                return Color.BLACK;
            }
        }
    }

}
