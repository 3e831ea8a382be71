/*
 * Stores and reads wallet settings in one private SharedPreferences file reached through the
 * application context, so every caller shares it. put picks the editor method from the value's
 * runtime type and saves with apply, which updates memory at once and writes to disk later. get
 * picks the getter from the default's type, so a key must be read with a default of the type it
 * was written with, or SharedPreferences throws ClassCastException.
 */
package com.elnenor.datingwalletlib.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wallet's preferences (one file). put/get store and read by the default value's type.
 */
public class PrefsUtils {

    private static final String FILE = "wallet_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor e = prefs(context).edit();
        // Anything not Boolean, Integer, Long or Float, such as a Double, reaches the last branch
        // and is stored as its String.valueOf text, e.g. 1.5 becomes "1.5".
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else e.putString(key, value == null ? null : String.valueOf(value));
        e.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences p = prefs(context);
        if (defaultValue instanceof Boolean) return p.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Integer) return p.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Long) return p.getLong(key, (Long) defaultValue);
        if (defaultValue instanceof Float) return p.getFloat(key, (Float) defaultValue);
        // A Double default therefore returns a String, either the stored text or the default's
        // text.
        return p.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }
}
