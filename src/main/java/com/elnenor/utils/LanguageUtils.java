/*
 * Reports whether the app's locale language is zh, in any region; without a context the default
 * locale decides.
 */
package com.elnenor.utils;

import android.content.Context;

import java.util.Locale;

/** The language the app shows. */
public class LanguageUtils {

    public static boolean isChinese(Context context) {
        Locale l = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        return l != null && "zh".equalsIgnoreCase(l.getLanguage());
    }
}
