package app.cache;

import android.content.Context;

/**
 * A cache of one small resource list (switches, red dots ...): the answer bytes are kept in one
 * cache file and parsed on demand; the list is returned at once from memory or the file, and
 * refreshed from the server in the background once it is older than getExpiryMillis. Each step
 * ends in a hook; subclasses override the ones their list needs (under either name given).
 *
 * @param <T> an item of the list
 * @param <A> the list
 */
public abstract class ResourceCache<T, A> {

    protected final Object memLock = new Object();
    private A mResult;
    private long mLoadedAt;
    private volatile boolean mLoading;

    protected abstract int getLocalCode();

    protected abstract int getRefreshCode();

    protected abstract int getRemoteCode();

    protected long getExpiryMillis() {
        return 10 * 60 * 1000L;
    }

    // ---- reading and writing the answer ----

    /** The cached answer bytes. */
    protected Object readCacheBytes(Context context, CacheQuery query) {
        return queryStore(context, query);
    }

    protected Object queryStore(Context context, CacheQuery query) {
        return null;
    }

    /** A fresh answer from the server. */
    protected Object fetchRemoteBytes(Context context, CacheQuery query) {
        return requestRaw(context, query);
    }

    protected Object requestRaw(Context context, CacheQuery query) {
        return queryStoreRaw(context, query);
    }

    protected Object queryStoreRaw(Context context, CacheQuery query) {
        return null;
    }

    protected void writeCacheBytes(Context context, CacheQuery query, Object data) {
        writeStoreData(context, query, data);
    }

    protected void writeStoreData(Context context, CacheQuery query, Object data) {
    }

    /** Data to use when nothing is cached (bundled with the app). */
    protected Object getFallbackData(Context context, CacheQuery query) {
        return null;
    }

    // ---- turning answers into lists ----

    protected A parseResponse(Context context, CacheQuery query, Object data) {
        return toResult(context, query, data);
    }

    protected A toResult(Context context, CacheQuery query, Object data) {
        return null;
    }

    protected A parseCachedResponse(Context context, CacheQuery query, Object data) {
        return toLocalResult(context, query, data);
    }

    protected A toLocalResult(Context context, CacheQuery query, Object data) {
        return null;
    }

    protected A loadDefault(Context context, CacheQuery query) {
        return parseResponse(context, query, getFallbackData(context, query));
    }

    /** Keeps a list in the subclass's own file (when it keeps one). */
    protected void saveToFile(Context context, A data) {
    }

    /** A fresh list arrived (and was cached). */
    protected void onLoaded(Context context, A result) {
    }

    protected A fetchRemoteData(Context context, CacheQuery query) {
        Object data = fetchRemoteBytes(context, query);
        if (data == null) {
            return null;
        }
        writeCacheBytes(context, query, data);
        return parseResponse(context, query, data);
    }

    // ---- what callers use ----

    /** The list now: memory, else the cache file, else the default. */
    public A getCached(Context context, CacheQuery query) {
        synchronized (memLock) {
            if (mResult != null) {
                return mResult;
            }
            Object data = readCacheBytes(context, query);
            A result = data != null ? parseCachedResponse(context, query, data) : null;
            if (result == null && data != null) {
                result = parseResponse(context, query, data);
            }
            if (result == null) {
                result = loadDefault(context, query);
            }
            mResult = result;
            return result;
        }
    }

    public boolean isExpired() {
        long age = System.currentTimeMillis() - mLoadedAt;
        return mLoadedAt == 0 || age < 0 || age > getExpiryMillis();
    }

    /** Forgets when the list was last fetched, so the next call refreshes it. */
    public void resetTimestamp() {
        mLoadedAt = 0;
    }

    /** Fetches the list from the server now (on the calling thread). */
    public A loadRemote(Context context, CacheQuery query) {
        A result = fetchRemoteData(context, query);
        if (result != null) {
            synchronized (memLock) {
                mResult = result;
                mLoadedAt = System.currentTimeMillis();
            }
            onLoaded(context, result);
        }
        return result;
    }

    /**
     * Returns the list now; when it is expired a refresh runs in the background and the
     * callback gets the new list (on the main thread unless it has its own handler).
     */
    public A getWithCallback(final Context context, final CacheQuery query, final ResultCallback<A> callback) {
        A now = getCached(context, query);
        if (isExpired() && !mLoading) {
            mLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        A result = loadRemote(context, query);
                        if (callback != null) {
                            if (callback.getHandler() == null) {
                                callback.setHandler(StoreCache.mainHandler);
                            }
                            callback.onResult(result);
                        }
                    } finally {
                        mLoading = false;
                    }
                }
            }, getClass().getSimpleName() + "-load").start();
        }
        return now;
    }

    /** Fetches the list from the server on a worker thread; the callback gets it. */
    public void fetchRemoteAsync(final Context context, final CacheQuery query, final ResultCallback<A> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                A result = loadRemote(context, query);
                if (callback != null) {
                    if (callback.getHandler() == null) {
                        callback.setHandler(StoreCache.mainHandler);
                    }
                    callback.onResult(result);
                }
            }
        }, getClass().getSimpleName() + "-fetch").start();
    }

    /** Starts a refresh of the list (when expired). */
    public void load(Context context) {
        getWithCallback(context, null, null);
    }
}
