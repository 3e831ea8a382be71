/*
 * Static facade that keeps string values in a SharedPreferences file through one lazily created
 * instance. Keyed calls turn the key into a string with toString and go through the held store,
 * which asks back for its SharedPreferences through getPreferences. That method opens the file
 * named by prefsName once and caches it. Integers and flags are stored as strings and parsed on
 * read.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garmevio.framework2.AbsPropertyStorage;

public class PrefsStore {

    /**
     * The backing store. It is held rather than inherited, so that the static putString(Context,
     * Object, String) is not shadowed by the store's instance putString(Context, String, String).
     */
    private final AbsPropertyStorage store = new AbsPropertyStorage() {
        @Override
        protected SharedPreferences getPreferences(Context ctx) {
            return PrefsStore.this.getPreferences(ctx);
        }
    };

    /**
     * Must be set through setPrefsName before the first read or write, because getPreferences
     * caches the first file it opens and never reopens it.
     */
    private static String prefsName = null;
    private static PrefsStore instance;
    private SharedPreferences prefs;

    public static synchronized boolean isAbsent(Context ctx, Object key) {
        return !contains(ctx, key);
    }

    public static synchronized int getInt(Context ctx, Object key) {
        return getInt(ctx, key, 0);
    }

    public static synchronized int getInt(Context ctx, Object key, int defValue) {
        String str = getString(ctx, key);
        // A missing or blank value returns defValue. Text that is not an integer prints the stack
        // trace and also returns defValue, so "12" gives 12 and "x" gives defValue.
        if (str != null && str.trim().length() > 0) {
            try {
                defValue = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defValue;
    }

    public static synchronized int getIntWithDefault(Context ctx, Object key, int defValue) {
        return getInt(ctx, key, defValue);
    }

    public static synchronized String getString(Context ctx, Object key) {
        String val = null;

        // A null key reads as absent and returns null.
        if (key != null) {
            val = getInstance().store.getString(ctx, key.toString(), null);
        }

        return val;
    }

    public static void setPrefsName(String name) {
        prefsName = name;
    }

    public static synchronized void remove(Context ctx, Object key) {
        removeKey(ctx, key);
    }

    public static synchronized void clear(Context ctx) {
        getInstance().commit(ctx);
    }

    public static synchronized void putFlag(Context ctx, Object key) {
        // Flags are stored as "1", and contains and isAbsent test only whether a value is present.
        putString(ctx, key, "1");
    }

    public static synchronized void putString(Context ctx, Object key, String val) {
        // A null key or value is ignored, so null cannot remove an entry; remove and removeKey do
        // that.
        if (key != null && val != null) {
            getInstance().store.putString(ctx, key.toString(), val);
        }
    }

    public static synchronized boolean contains(Context ctx, Object key) {
        String val = getString(ctx, key);
        return val != null;
    }

    public static PrefsStore getInstance() {
        if (null == instance) {
            instance = new PrefsStore();
        }

        return instance;
    }

    public static synchronized void removeKey(Context ctx, Object key) {
        if (key != null) {
            PrefsStore store = getInstance();
            store.store.removeEntry(ctx, key.toString());
        }
    }

    private PrefsStore(){}

    /**
     * commit, save and flush all call the same store commit.
     */
    public void commit(Context ctx) {
        store.commit(ctx);
    }

    public void save(Context ctx) {
        store.commit(ctx);
    }

    public void flush(Context ctx) {
        store.commit(ctx);
    }

    protected SharedPreferences getPreferences(Context ctx) {
        if (null == prefs) {
            // Opens the file in private mode under whatever prefsName holds at the first call.
            prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
