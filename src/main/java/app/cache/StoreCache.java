package app.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A cache of one resource list per query (user mode): the list the device holds (the cache
 * file, else the bundled default), a load of fresh data that is written back and stamped, and
 * the hooks the lists' stores fill in. Subclasses name the hooks as their kind of list needs
 * (count/size, toResult, mergeResults/onMerged, saveToCache/onSaved ...): each step below ends
 * in the hook a subclass overrides.
 *
 * @param <ResType>    an item of the list
 * @param <ResArrType> the list
 */
public abstract class StoreCache<ResType, ResArrType> {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final Object countLock = new Object();
    protected final Object resultLock = new Object();
    protected final Object timeLock = new Object();
    protected final Object saveLock = new Object();
    protected final Object dbLock = new Object();
    protected final Object loadLock = new Object();

    protected StoreCache() {
    }

    // ---- the template (the subclass implements it) ----

    public abstract ResArrType getLocalResult(Context context, CacheQuery query);

    public abstract ResArrType loadRemoteResult(Context context, CacheQuery query, boolean notifyOnly);

    public abstract ResArrType getFallbackResult(Context context, CacheQuery query);

    public abstract ResArrType getRemoteResult(Context context, CacheQuery query);

    public abstract ResArrType loadResult(Context context, CacheQuery query, boolean notifyOnly);

    public abstract ResArrType getResource(Context context, CacheQuery query, ResultCallback<ResArrType> callback);

    protected abstract void handleFetchedData(Context context, CacheQuery query, Object data);

    public abstract void writeCacheData(Context context, CacheQuery query, Object data);

    protected abstract Object readFileData(Context context, CacheQuery query);

    protected abstract Object readBackupFileData(Context context, CacheQuery query);

    protected boolean isEnabled() {
        return true;
    }

    protected int getHeartCount() {
        return 0;
    }

    protected int getBackupCount() {
        return 0;
    }

    protected int getPriority() {
        return 0;
    }

    protected long getCacheDuration() {
        return 24 * 60 * 60 * 1000L;
    }

    // ---- counting ----

    protected int getResultCount(ResArrType result) {
        return count(result);
    }

    public int count(ResArrType result) {
        return size(result);
    }

    public int size(ResArrType result) {
        return result == null ? 0 : 1;
    }

    // ---- reading ----

    /** The list's data as the device holds it. */
    protected Object readLocalData(Context context, CacheQuery query) {
        return queryStore(context, query);
    }

    protected Object queryStore(Context context, CacheQuery query) {
        Object data = queryStoreRaw(context, query);
        if (data == null) {
            data = readDefaultRaw(context, query);
        }
        return data;
    }

    /** The cache file's content. */
    protected Object queryStoreRaw(Context context, CacheQuery query) {
        return readFileData(context, query);
    }

    /** The data bundled with the app, when no cache file is there. */
    protected Object readDefaultRaw(Context context, CacheQuery query) {
        return null;
    }

    /** The backup copy. */
    protected Object readLocal(Context context, CacheQuery query) {
        return readBackupFileData(context, query);
    }

    /** Fresh data for the list (the server's answer). */
    protected Object fetchRemoteData(Context context, CacheQuery query) {
        return null;
    }

    protected Object readRemoteData(Context context, CacheQuery query) {
        return readLocal(context, query);
    }

    // ---- turning data into lists ----

    protected ResArrType parseResult(Context context, CacheQuery query, Object data) {
        return toResult(context, query, data);
    }

    protected ResArrType toResult(Context context, CacheQuery query, Object data) {
        return null;
    }

    protected ResArrType parseRemoteResult(Context context, CacheQuery query, Object data) {
        return toLocalResult(context, query, data);
    }

    protected ResArrType toLocalResult(Context context, CacheQuery query, Object data) {
        return null;
    }

    protected ResArrType loadFallbackResult(Context context, CacheQuery query) {
        return toLocalResult(context, query, readLocal(context, query));
    }

    // ---- after a load ----

    protected void onResultLoaded(Context context, CacheQuery query, boolean notifyOnly, ResArrType result) {
        applyNewFlags(context, query, notifyOnly, result);
    }

    protected void applyNewFlags(Context context, CacheQuery query, boolean notifyOnly, ResArrType result) {
    }

    protected void onLocalResultReplaced(ResArrType oldResult, ResArrType newResult) {
        mergeResults(oldResult, newResult);
    }

    protected void mergeResults(ResArrType oldResult, ResArrType newResult) {
        onMerged(oldResult, newResult);
    }

    protected void onMerged(ResArrType oldResult, ResArrType newResult) {
    }

    protected void saveToCache(Context context, ResArrType result) {
        onSaved(context, result);
    }

    protected void onSaved(Context context, ResArrType result) {
    }

    // ---- the callers' names ----

    public ResArrType queryResArr(Context context, CacheQuery query) {
        return getLocalResult(context, query);
    }

    public ResArrType getCached(Context context, CacheQuery query) {
        return loadResult(context, query, false);
    }

    public ResArrType get2(Context context, CacheQuery query) {
        return getResource(context, query, null);
    }

    public ResArrType fetchRemote(Context context, CacheQuery query) {
        return loadRemoteResult(context, query, false);
    }

    /** The list kept on the device by saveToCache (toLocalResult), e.g. the music downloaded. */
    public ResArrType fetchLocal(Context context, CacheQuery query) {
        return getFallbackResult(context, query);
    }

    public ResArrType loadFromStore(Context context, CacheQuery query, boolean notifyOnly) {
        return loadRemoteResult(context, query, notifyOnly);
    }

    /** Loads fresh data on a worker thread; the callback gets the list on the main thread. */
    public void loadAsync(final Context context, final CacheQuery query, final boolean notifyOnly, final ResultCallback<ResArrType> callback) {
        runAsync(callback, new Loader<ResArrType>() {
            @Override
            public ResArrType load() {
                return loadFromStore(context, query, notifyOnly);
            }
        });
    }

    public void fetchRemoteAsync(Context context, CacheQuery query, ResultCallback<ResArrType> callback) {
        loadAsync(context, query, false, callback);
    }

    public void fetchLocalAsync(final Context context, final CacheQuery query, final ResultCallback<ResArrType> callback) {
        runAsync(callback, new Loader<ResArrType>() {
            @Override
            public ResArrType load() {
                return fetchLocal(context, query);
            }
        });
    }

    private interface Loader<T> {
        T load();
    }

    private <T> void runAsync(final ResultCallback<T> callback, final Loader<T> loader) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = loader.load();
                if (callback != null) {
                    if (callback.getHandler() == null) {
                        callback.setHandler(mainHandler);
                    }
                    callback.onResult(result);
                }
            }
        }, getClass().getSimpleName() + "-load").start();
    }
}
