package app.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * A cache of resource lists (per user mode) backed by database tables and a cache file: the
 * result comes from the stored data (queryStoreLocked / queryStore), a load asks for fresh data
 * (readStore), writes it and stamps the time (writeStoreAndStamp), turns it into a result
 * (toResult) and tells the listeners (notifyResult). The subclass holds the per-mode slots.
 *
 * @param <T> an item of the list
 * @param <A> the list
 */
public abstract class DatabaseCache<T, A> {

    protected final Object countLock = new Object();
    protected final Object resultLock = new Object();
    protected final Object timeLock = new Object();
    protected final Object saveLock = new Object();
    protected final Object dbLock = new Object();
    protected final Object loadLock = new Object();
    protected final Object storeLock = new Object();

    /** Set once the tables were made (see createTables). */
    protected boolean dirty;

    // ---- the list ----

    public abstract int sizeOf(A list);

    public abstract A createEmptyList();

    public abstract boolean addItem(A list, T item);

    protected int getVersion(A list) {
        return list == null ? 0 : sizeOf(list);
    }

    protected A createEmpty() {
        return createEmptyList();
    }

    protected boolean matches(A list, T item) {
        return item != null && addItem(list, item);
    }

    // ---- what the subclass supplies ----

    /** Fresh data from its source (the resources API ...). */
    protected abstract Object queryStoreRaw(Context context, CacheQuery query);

    /** The stored copy of the data (the cache file). */
    protected abstract Object queryStore(Context context, CacheQuery query);

    protected abstract void writeStoreData(Context context, CacheQuery query, Object data);

    protected abstract A toResult(Context context, CacheQuery query, Object data);

    protected abstract void notifyResult(Context context, CacheQuery query, boolean notifyOnly, A result);

    protected abstract void mergeResults(A oldResult, A newResult);

    protected abstract Object readLocal(Context context, CacheQuery query);

    protected abstract A toLocalResult(Context context, CacheQuery query, Object data);

    protected abstract void writeStore(Context context, A result);

    protected abstract A fetchRemoteData(Context context, CacheQuery query);

    protected abstract void writeStoreAndStamp(Context context, CacheQuery query, Object data);

    protected abstract void refreshTables(SQLiteDatabase db);

    protected abstract int getLocalCode();

    protected abstract int getRefreshCode();

    protected abstract int getRemoteCode();

    protected abstract long getExpiryMillis();

    public abstract A getByMode(Context context, CacheQuery query);

    public abstract A loadFromStore(Context context, CacheQuery query, boolean notifyOnly);

    public abstract A getCached(Context context, CacheQuery query, boolean paging);

    public abstract A fetchRemote(Context context, CacheQuery query);

    public abstract A fetchLocal(Context context, CacheQuery query);

    public abstract A getWithCallback(Context context, CacheQuery query, ResultCallback<A> callback);

    // ---- the steps built on them ----

    protected Object readStore(Context context, CacheQuery query) {
        synchronized (loadLock) {
            return queryStoreRaw(context, query);
        }
    }

    /** The stored copy, or fresh data when nothing is stored yet. */
    protected Object queryStoreLocked(Context context, CacheQuery query) {
        synchronized (storeLock) {
            Object data = queryStore(context, query);
            if (data == null) {
                data = readStore(context, query);
                if (data != null) {
                    writeStoreAndStamp(context, query, data);
                }
            }
            return data;
        }
    }

    protected Object readLocalLocked(Context context, CacheQuery query) {
        synchronized (storeLock) {
            return readLocal(context, query);
        }
    }

    protected void createTables(SQLiteDatabase db) {
        refreshTables(db);
    }

    /** No global expiry: the per-mode stamps decide (see the subclass). */
    protected boolean isExpired() {
        return false;
    }

    /** Loads fresh data on a worker thread and hands the result to the callback. */
    public void getAsync(final Context context, final CacheQuery query, final boolean notifyOnly, final ResultCallback<A> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                A result = loadFromStore(context, query, notifyOnly);
                if (callback != null) {
                    if (callback.getHandler() == null) {
                        callback.setHandler(StoreCache.mainHandler);
                    }
                    callback.onResult(result);
                }
            }
        }, getClass().getSimpleName() + "-load").start();
    }

    // ---- helpers ----

    public static String joinIds(int[] ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(ids[i]);
            }
        }
        return sb.toString();
    }

    /**
     * "key1=value1 and key2=value2 ...": values are given as SQL literals, e.g. {"theme_type",
     * "app_user_mode"} {"'filter'", "1"} gives "theme_type='filter' and app_user_mode=1".
     */
    protected String buildWhereClause(String[] keys, String[] relations) {
        if (keys == null || relations == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int n = Math.min(keys.length, relations.length);
        for (int i = 0; i < n; i++) {
            if (TextUtils.isEmpty(keys[i]) || TextUtils.isEmpty(relations[i])) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(" and ");
            }
            sb.append(keys[i]).append('=').append(relations[i]);
        }
        return sb.toString();
    }

    protected int getIntColumn(Cursor cursor, String column, int defValue) {
        int index = cursor.getColumnIndex(column);
        return (index < 0 || cursor.isNull(index)) ? defValue : cursor.getInt(index);
    }

    protected String getStringColumn(Cursor cursor, String column, String defValue) {
        int index = cursor.getColumnIndex(column);
        return (index < 0 || cursor.isNull(index)) ? defValue : cursor.getString(index);
    }

    // ---- the callers' names ----

    /** The list for the query now (refreshed in the background when expired). */
    public A get2(Context context, CacheQuery query) {
        return getWithCallback(context, query, null);
    }

    /** Loads fresh data for the query (notifyOnly: only the listeners get it). */
    public A refreshByMode(Context context, CacheQuery query, boolean notifyOnly) {
        return loadFromStore(context, query, notifyOnly);
    }

    /** How many of ids have a row in table (by its id column). */
    protected int countExistingIds(SQLiteDatabase db, String table, int[] ids) {
        if (db == null || ids == null || ids.length == 0) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from " + table + " where id in(" + joinIds(ids) + ")", null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Throwable t) {
            t.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
