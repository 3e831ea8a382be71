package com.elnenor.utils;

import android.view.View;

/** View hit tests (see {@link NetworkUtils#isPointInView}). */
public class ViewUtils {

    public static boolean isTouchInView(View view, float x, float y) {
        return NetworkUtils.isPointInView(view, x, y);
    }
}
