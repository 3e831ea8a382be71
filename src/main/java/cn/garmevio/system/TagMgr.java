/*
 * Keeps string-valued tags in one private SharedPreferences file through static helpers, all of
 * which go through sp; the singleton INSTANCE holds no state. A null context or tag makes the
 * writers do nothing and the readers return the default, and writes use apply, which saves in the
 * background.
 */
package cn.garmevio.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named flags and small values kept across runs ("has the user seen X", counters, versions).
 * CheckTag answers true while a tag has never been set.
 */
public class TagMgr {

    private static final String PREFS = "tag_mgr";
    private static final TagMgr INSTANCE = new TagMgr();

    public static TagMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Prefers the application context so the preferences are not tied to an activity, and falls
     * back to the given context when that is null.
     */
    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True when the tag has not been set yet. */
    public static boolean CheckTag(Context context, String tag) {
        // Presence counts, not the value: a tag set to any string, even "0", reads as set until
        // ResetTag removes it.
        return context == null || tag == null || !sp(context).contains(tag);
    }

    public static void SetTag(Context context, String tag) {
        // SetTag stores "1", so GetTagIntValue reads a tag set this way as 1.
        SetTagValue(context, tag, "1");
    }

    public static void ResetTag(Context context, String tag) {
        if (context != null && tag != null) {
            sp(context).edit().remove(tag).apply();
        }
    }

    public static void SetTagValue(Context context, String tag, String value) {
        if (context != null && tag != null) {
            sp(context).edit().putString(tag, value).apply();
        }
    }

    public static String GetTagValue(Context context, String tag) {
        return GetTagValue(context, tag, null);
    }

    public static String GetTagValue(Context context, String tag, String def) {
        if (context == null || tag == null) {
            return def;
        }
        return sp(context).getString(tag, def);
    }

    public static int GetTagIntValue(Context context, String tag) {
        return GetTagIntValue(context, tag, 0);
    }

    /**
     * Values are stored as strings: " 12 " trims to 12, while "abc" or a missing tag returns def.
     */
    public static int GetTagIntValue(Context context, String tag, int def) {
        String v = GetTagValue(context, tag, null);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Writes the tags to storage now. */
    public static void Save(Context context) {
        if (context != null) {
            sp(context).edit().commit();
        }
    }
}
