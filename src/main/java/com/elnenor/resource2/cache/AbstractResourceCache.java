/*
 * Base for caches that keep one resource list per user mode, keyed in sparse arrays by AppUserMode
 * id, with separate local, remote and fallback results and a per-mode time of the last successful
 * fetch. loadResource returns the current local result at once and starts an async reload when
 * that mode's entry is over 10 minutes old or was reset. loadRemoteResult fetches, writes a
 * successful ResourceResponse to file, stamps the time, parses, then posts the swap of the local
 * cache to the main handler. A query that is not a UserModeRequest always falls back to the female
 * mode. The instance registers itself on EventBus and records the current mode when event id 104
 * arrives.
 */
package com.elnenor.resource2.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseLongArray;

import androidx.annotation.NonNull;

import app.cache.CacheQuery;
import app.cache.ResultCallback;
import app.cache.StoreCache;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.framework.EventInfo;
import com.elnenor.resource.UserModeRequest;
import com.elnenor.resource2.api.ResourceApi;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.UserModeListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 可缓存的资源获取，按用户模式分别缓存<br/>
 * 加载逻辑<br/>
 * <li>判断是否有内存缓存，有的话返回给用户</li>
 * <li>缓存过期时重新加载</li>
 * <li>保存缓存时间戳和内存缓存数据</li>
 * <br/>
 * 文件存储地址{@link #getFilePath(Context, CacheQuery)}
 * @param <ResType>
 * @param <ResArrType>
 */
public abstract class AbstractResourceCache<ResType extends BaseRes, ResArrType> extends StoreCache<ResType, ResArrType> implements UserModeListener {

    /**
     * Milliseconds of the last non-null fetch per mode id; a mode with no entry reads as 0 in
     * isCacheExpired, so it counts as expired at once.
     */
    protected SparseLongArray lastUpdateTimes = new SparseLongArray();
    protected SparseArray<ResArrType> fallbackCache = new SparseArray<>();
    protected SparseArray<ResArrType> remoteCache = new SparseArray<>();
    protected SparseArray<ResArrType> localCache = new SparseArray<>();
    /**
     * The constructor fills this with one flag for the female id and one for the male id only.
     */
    protected SparseArray<AtomicBoolean> loadingFlags = new SparseArray<>(2);
    protected SparseArray<ArrayList<Integer>> pendingIds = new SparseArray<>();
    @NonNull
    private volatile AppUserMode userMode = SettingStorage.getAppUserMode();

    protected AbstractResourceCache() {
        super();
        loadingFlags.put(AppUserMode.female.id(), new AtomicBoolean(false));
        loadingFlags.put(AppUserMode.male.id(), new AtomicBoolean(false));
        // 注册girl/boy模式切换监听
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread via mainHandler; under countLock the subclass hook sees old and new
     * results before the map entry is swapped, so getLocalResult never reads between the two
     * steps.
     */
    private void storeLocalResult(Object oldLocalResult, Object newResult, AppUserMode userMode) {
        synchronized (countLock) {
            onLocalResultReplaced((ResArrType) oldLocalResult, (ResArrType) newResult);
            localCache.put(userMode.id(), (ResArrType) newResult);
        }
    }

    public void setUserMode(@NonNull AppUserMode userMode) {
        this.userMode = userMode;
    }

    /**
     * isMainPage forces a reload: the time is reset to 0, so in isCacheExpired diff = now - 0 is
     * far over 600000 ms. The returned value is the local result from before the reload, and fresh
     * data reaches the caller only through loadAsync and its callback.
     */
    public ResArrType loadResource(Context context, CacheQuery info, boolean isMainPage, ResultCallback<ResArrType> callback) {
        boolean isExpired;
        if (isMainPage) {
            // 保证一定会进行加载
            isExpired = true;
            // 外部调用的时候刷新缓存时间用以强制刷新
            resetCacheTime(info);
        } else {
            isExpired = isCacheExpired(info);
        }
        // Read before loadAsync starts, so the caller always gets the data that existed before
        // this refresh, possibly an empty or parsed-from-disk result.
        ResArrType result = getLocalResult(context, info);
        if (isExpired) {
            loadAsync(context, info, false, callback);
        }
        return result;
    }

    /**
     * 备份到文件中
     * @param context
     * @param query
     */
    protected boolean saveToFile(Context context, String data, CacheQuery query) {
        boolean result = false;
        if (!TextUtils.isEmpty(data)) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(getBackupFilePath(context, query));
                fos.write(data.getBytes());
                fos.flush();
                result = true;
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public ResArrType getLocalResult(Context context, CacheQuery query) {
        synchronized (countLock) {
            ResArrType resultInfo;
            AppUserMode userMode = AppUserMode.female;
            if (query instanceof UserModeRequest) {
                userMode = ((UserModeRequest) query).getMode();
            }
            resultInfo = localCache.get(userMode.id(), null);
            if (resultInfo == null || getResultCount(resultInfo) <= 0) {
                resultInfo = parseResult(context, query, readLocalData(context, query));
                localCache.put(userMode.id(), resultInfo);
            }
            return resultInfo;
        }
    }

    @Override
    public ResArrType loadRemoteResult(Context context, CacheQuery query, boolean showSolid) {
        synchronized (resultLock) {
            Object oldResult = fetchRemoteData(context, query);
            handleFetchedData(context, query, oldResult);
            ResArrType newResult = null;
            if (!showSolid) {
                newResult = parseResult(context, query, oldResult);
            }
            onResultLoaded(context, query, showSolid, newResult);
            synchronized (countLock) {
                if (!showSolid) {
                    final ResArrType localResult;
                    final ResArrType newResultCopy = newResult;
                    AppUserMode userMode = AppUserMode.female;
                    if (query instanceof UserModeRequest) {
                        userMode = ((UserModeRequest) query).getMode();
                    }
                    localResult = localCache.get(userMode.id(), null);
                    final AppUserMode theUserMode = userMode;
                    // The swap is posted, not applied here, so until the main thread runs it the
                    // local cache keeps the old value; the old value handed to the hook is the one
                    // captured at posting time.
                    StoreCache.mainHandler.post(() -> storeLocalResult(localResult, newResultCopy, theUserMode));
                }
                return newResult;
            }
        }
    }

    @Override
    public ResArrType getFallbackResult(Context context, CacheQuery query) {
        synchronized (saveLock) {
            ResArrType resultInfo;
            AppUserMode userMode = AppUserMode.female;
            if (query instanceof UserModeRequest) {
                userMode = ((UserModeRequest) query).getMode();
            }
            resultInfo = fallbackCache.get(userMode.id(), null);
            if (resultInfo == null) {
                resultInfo = loadFallbackResult(context, query);
                fallbackCache.put(userMode.id(), resultInfo);
            }
            return resultInfo;
        }
    }

    @Override
    public ResArrType getRemoteResult(Context context, CacheQuery query) {
        synchronized (dbLock) {
            ResArrType resultInfo;
            AppUserMode userMode = AppUserMode.female;
            if (query instanceof UserModeRequest) {
                userMode = ((UserModeRequest) query).getMode();
            }
            resultInfo = remoteCache.get(userMode.id(), null);
            if (resultInfo == null) {
                resultInfo = parseRemoteResult(context, query, readRemoteData(context, query));
                remoteCache.put(userMode.id(), resultInfo);
            }
            return resultInfo;
        }
    }

    @Override
    protected void handleFetchedData(Context context, CacheQuery query, Object param) {
        synchronized (timeLock) {
            writeCacheData(context, query, param);
            if (param != null) {
                AppUserMode userMode = AppUserMode.female;
                if (query instanceof UserModeRequest) {
                    userMode = ((UserModeRequest) query).getMode();
                }
                // 仅在有结果的时候更新获取时间
                lastUpdateTimes.put(userMode.id(), System.currentTimeMillis());
            }
        }
    }

    /**
     * 判断是否过期，如果true则强制改写
     */
    @Override
    public ResArrType loadResult(Context context, CacheQuery query, boolean showSolid) {
        synchronized (resultLock) {
            if (isCacheExpired(query)) {
                return loadRemoteResult(context, query, showSolid);
            } else if (showSolid) {
                return null;
            }
            return getLocalResult(context, query);
        }
    }

    @Override
    @Deprecated
    protected boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public ResArrType getResource(Context context, CacheQuery info, ResultCallback<ResArrType> callback) {
        return loadResource(context, info, false, callback);
    }

    @Override
    protected Object readFileData(Context context, CacheQuery query) {
        byte[] fileData = null;
        try {
            fileData = FileUtils2.readFile(getFilePath(context, query));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return fileData;
    }

    @Override
    protected Object readBackupFileData(Context context, CacheQuery query) {
        byte[] fileData = null;
        try {
            fileData = FileUtils2.readFile(getBackupFilePath(context, query));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return fileData;
    }

    @Override
    public void onUserModeChanged(@NonNull AppUserMode newMode) {
        AppUserMode oldMode = getUserMode();
        // 记录用户状态改变
        setUserMode(newMode);
        if (oldMode.id() != newMode.id()) {
        }
    }

    @Override
    public void writeCacheData(Context context, CacheQuery query, Object param) {
        if (param instanceof ResourceResponse) {
            ResourceResponse response = (ResourceResponse) param;
            if (response.getCode() == 0) {
                // 设置缓存版本号
                response.setVersionCode(getVersionCode(context, query));
                // 设置缓存时间
                response.setCacheTime(getCurrentTimeMillis());
                String fileJson = ResourceApi.toJson2(response);
                if (fileJson != null && !fileJson.isEmpty()) {
                    try {
                        FileUtils2.writeFile(getFilePath(context, query), fileJson.getBytes());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 内部处理eventbus
     * @param eventInfo eventbus
     */
    @Subscribe(priority = 101, threadMode = ThreadMode.MAIN)
    public void onAppUserModeChangeEventReceive(EventInfo eventInfo) {
        if (eventInfo != null && eventInfo.getEventId() == 104) {
            onUserModeChanged(SettingStorage.getAppUserMode());
        }
    }

    @Override
    protected int getHeartCount() {
        return 0;
    }

    @Override
    protected int getBackupCount() {
        return 0;
    }

    protected abstract int getVersionCode(Context context, CacheQuery query);

    @Override
    protected int getPriority() {
        return 0;
    }

    /**
     * Expired when more than the duration has passed or the clock went backwards. Example: last
     * update 1,000,000 and now 1,700,000 gives diff 700,000 > 600,000, so it is expired.
     */
    protected boolean isCacheExpired(CacheQuery query) {
        synchronized (timeLock) {
            AppUserMode userMode = AppUserMode.female;
            if (query instanceof UserModeRequest) {
                userMode = ((UserModeRequest) query).getMode();
            }
            long lastUpdateTime = lastUpdateTimes.get(userMode.id(), 0L);
            long diff = System.currentTimeMillis() - lastUpdateTime;
            return diff < 0 || diff > getCacheDuration();
        }
    }

    /**
     * Only the time written into the saved response uses this overridable clock; expiry checks
     * call System.currentTimeMillis() directly.
     */
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    protected void resetCacheTime(CacheQuery query) {
        AppUserMode userMode = AppUserMode.female;
        if (query instanceof UserModeRequest) {
            userMode = ((UserModeRequest) query).getMode();
        }
        synchronized (timeLock) {
            lastUpdateTimes.put(userMode.id(), 0L);
        }
    }

    @NonNull
    public AppUserMode getUserMode() {
        return userMode;
    }

    @Override
    protected long getCacheDuration() {
        // 10 * 60 * 1000 = 600,000 ms, ten minutes; the L suffix makes the result a long.
        return 10 * 60 * 1000L;
    }

    protected abstract String getFilePath(Context context, CacheQuery query);

    protected abstract String getBackupFilePath(Context context, CacheQuery query);

}
