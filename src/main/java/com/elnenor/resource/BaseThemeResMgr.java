/*
 * Stores theme rows and their resource rows in one shared SQLite database, and keeps raw response
 * bytes in per-query cache files, for subclasses that supply table names, cursor readers, cache
 * paths and migration rules. getCached and getWithCallback use needsRefresh, which compares the
 * per-mode write time in updateTimes with a ten-minute expiry. A stale query goes through
 * loadFromStore: it reads the store, writes the bytes back while stamping the time, converts them,
 * and then swaps the per-mode themeResCache slot on the main thread. A fresh one is served by
 * getByMode from that slot. Mode-keyed caches are indexed by AppUserMode.id(), and queries that
 * are not a UserModeRequest fall back to the female mode. The database helpers concatenate ids
 * into SQL and answer null, false, -1 or an empty container when the database or input is missing,
 * mostly printing failures instead of rethrowing them.
 */
package com.elnenor.resource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseLongArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.CacheQuery;
import app.cache.DatabaseCache;
import app.cache.ResultCallback;
import app.cache.StoreCache;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.framework.AppCore;
import com.elnenor.framework.EventInfo;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource.database.ResourceDatabaseManager;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.UserModeListener;
import com.elnenor.utils.TimeLogger;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 模板资源管理抽象基类：
 * 在 DatabaseCache 的通用缓存能力之上，统一管理模板与资源的数据库操作、JSON 解析与缓存刷新。
 */
public abstract class BaseThemeResMgr<ResourceImplType extends AbsBaseRes, ThemeResType extends BaseThemeRes<ResourceImplType>, ThemeResArrType>
        extends DatabaseCache<ThemeResType, ThemeResArrType> implements UserModeListener {
    /**
     * 按用户模式记录的缓存写入时间戳。
     */
    protected SparseLongArray updateTimes = new SparseLongArray();
    /**
     * fetchRemote 的结果缓存，按用户模式分槽保存。
     */
    protected SparseArray<ThemeResArrType> dbResCache = new SparseArray<>();
    /**
     * fetchLocal 的结果缓存，按用户模式分槽保存。
     */
    protected SparseArray<ThemeResArrType> netResCache = new SparseArray<>();
    /**
     * getByMode 的结果缓存，按用户模式分槽保存。
     */
    protected SparseArray<ThemeResArrType> themeResCache = new SparseArray<>();
    /**
     * 当前用户模式，构造时从设置中读取。
     */
    @NonNull
    private volatile AppUserMode userMode;

    protected BaseThemeResMgr() {
        updateTimes.clear();
        userMode = SettingStorage.getAppUserMode();
        // EventBus throws when the same subscriber is registered twice, so the check lets this
        // constructor run safely on an instance that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 为滤镜素材路径补全 asset URI 前缀，其他路径原样返回。
     */
    public static String toAssetUri(String assetFilePath) {
        if (!TextUtils.isEmpty(assetFilePath) && isFilterDataPath(assetFilePath)) {
            return "file:///android_asset/" + assetFilePath;
        } else {
            return assetFilePath;
        }
    }

    /**
     * 判断当前路径是否承载滤镜本地素材数据。
     */
    public static boolean isFilterDataPath(String path) {
        // The prefix match is case-sensitive and expects no leading slash, so "/filter_data/x.png"
        // and "Filter_data/x.png" both give false.
        return !TextUtils.isEmpty(path) && path.startsWith("filter_data/");
    }

    /**
     * 将资源列表映射为 id 数组。
     */
    @Nullable
    protected static int[] toResIds(ArrayList<? extends BaseRes> arrayList) {
        // A null or empty list yields null rather than an empty array. A null element leaves 0 at
        // its index so positions stay aligned with the list: [A(id 7), null, B(id 9)] gives {7, 0,
        // 9}.
        if (arrayList != null && arrayList.size() != 0) {
            int[] resIds = new int[arrayList.size()];
            for (int i = 0, len = arrayList.size(); i < len; i++) {
                BaseRes res = arrayList.get(i);
                if (res != null) {
                    resIds[i] = res.m_id;
                }
            }
            return resIds;
        }

        return null;
    }

    /**
     * 读取 JSON 文本文件并解析为指定类型。
     */
    public static <T> T parseJson(String jsonFilePath, Class<T> typeOfT) {
        // Gives null for an empty path, a null type, a read failure or JSON that Gson cannot map.
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        if (!TextUtils.isEmpty(jsonFilePath) && typeOfT != null) {
            try {
                byte[] bytes = FileUtils2.readFileBytes(jsonFilePath);
                String json = new String(bytes);
                Gson gson = new Gson();
                return gson.fromJson(json, typeOfT);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Runs on the main thread, posted by loadFromStore. It holds countLock so the swap cannot
     * interleave with getByMode reading the same slot. mergeResults sees the old and new
     * containers before the slot is replaced. A null newValue is stored as null, which getByMode
     * treats as a miss and reloads.
     */
    private void updateThemeCache(Object oldValue, Object newValue, AppUserMode userMode) {
        synchronized (countLock) {
            mergeResults((ThemeResArrType) oldValue, (ThemeResArrType) newValue);
            themeResCache.put(userMode.id(), (ThemeResArrType) newValue);
        }
    }

    /**
     * 统一上报数据库异常，区分磁盘已满与普通数据库错误两种场景。
     */
    protected static void reportDbError(@Nullable SQLiteDatabase db, Throwable throwable) {
        // A null throwable is ignored. A disk-full error is reported wrapped in a
        // RuntimeException, but only when db is non-null, and a failure of that report is itself
        // caught. So with a null db a SQLiteFullException is only printed. Every other error is
        // reported as it is.
        if (throwable == null) {
            return;
        }

        throwable.printStackTrace();
        if (throwable instanceof SQLiteFullException) {
            if (db != null) {
                try {
                    CrashReport.postCatchedException(new RuntimeException("Crash_SQLiteException:", throwable));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            CrashReport.postCatchedException(throwable);
        }
    }

    /**
     * 从网络响应中提取 ret_data 并映射为目标对象。
     */
    protected <T> T parseJsonResponse(byte[] data, Class<T> typeOfT) {
        // Gives null when either argument is null, when extractResponseData rejects the envelope,
        // or when Gson cannot map ret_data. Only that last case is reported to CrashReport.
        T t = null;
        if (typeOfT != null && data != null) {
            JSONObject retData = extractResponseData(data);
            if (retData != null) {
                Gson gson = new Gson();

                try {
                    t = gson.fromJson(retData.toString(), typeOfT);
                } catch (Throwable throwable) {
                    CrashReport.postCatchedException(throwable);
                    throwable.printStackTrace();
                }
            }
        }

        return t;
    }

    /**
     * 删除 store_type=1 的模板记录，可按分类与用户模式过滤。
     */
    public boolean deleteDownloadedThemes(SQLiteDatabase db, @NonNull String typeName, @Nullable AppUserMode modeType) {
        // A null mode maps to -1, which drops the mode filter. The isEmpty guard also protects the
        // switch, which would throw on a null string. Example: typeName "filter" with a mode whose
        // id is 2 builds "DELETE FROM theme WHERE store_type=1 AND theme_type='filter' AND
        // app_user_mode=2". Any other typeName deletes every store_type=1 row whatever its type.
        // true means execSQL did not throw, not that any row matched.
        int userModeId = modeType == null ? -1 : modeType.id();
        if (TextUtils.isEmpty(typeName) || db == null) {
            return false;
        } else {
            String sql = "DELETE FROM " + this.getThemeTable() + " WHERE store_type=1";
            switch (typeName) {
                case "filter":
                    sql += " AND theme_type='filter'";
                    break;
                default:
            }

            if (userModeId != -1) {
                sql += " AND app_user_mode=" + Integer.toString(userModeId);
            }

            try {
                db.execSQL(sql);
                return true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 删除某个用户模式下 store_type=1 的资源记录。
     */
    protected void deleteModeRows(SQLiteDatabase db, @NonNull AppUserMode modeType) {
        // modeType is dereferenced before the db check, so it must be non-null even when db is
        // null. Only SQLException is caught here; other runtime errors reach the caller.
        int userModeId = modeType.id();
        String sql = "DELETE FROM " + this.getResourceTable() + " WHERE store_type=1";
        sql += " AND app_user_mode=" + Integer.toString(userModeId);
        if (db != null) {
            try {
                db.execSQL(sql);
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 按 id 集合批量删除数据库记录。
     */
    public boolean deleteByIds(SQLiteDatabase db, @NonNull String table, int... ids) {
        // Every condition must hold or nothing runs and false comes back. The in(...) list is
        // built by joinIds. A failing statement is swallowed without logging and reported only
        // through the false result. removeStaleRows uses this path for its batch delete.
        if (ids != null && ids.length > 0 && db != null && !TextUtils.isEmpty(table)) {
            boolean success;
            String strIds = DatabaseCache.joinIds(ids);
            String sql = "delete from " + table + " where " + this.getIdColumn() + " in(" + strIds + ")";

            try {
                db.execSQL(sql);
                success = true;
            } catch (Throwable throwable) {
                success = false;
            }
            return success;
        } else {
            return false;
        }
    }

    /**
     * 清空模板与资源表数据，并视情况删除本地资源文件。
     */
    public boolean clearAllData(Context context, boolean removeFiles) {
        // Holds ResourceInitializer.LOCK, the same lock as ensureInitialized, so table creation
        // and clearing never overlap. Each table is deleted in its own try, so a failure on the
        // theme table still lets the resource table be cleared. The result is true whenever a
        // database was obtained, even if both deletes failed. The connection is left open.
        synchronized (ResourceInitializer.LOCK) {
            SQLiteDatabase db = this.getDatabase();
            if (db == null) {
                return false;
            }

            try {
                db.delete(this.getThemeTable(), null, null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            try {
                db.delete(this.getResourceTable(), null, null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            if (removeFiles) {
                // Files are removed only after both tables are cleared, and the work is left to
                // the subclass.
                this.clearResourceFiles(context);
            }

            return true;
        }
    }

    /**
     * 获取模板与资源共用的数据库连接。
     */
    public SQLiteDatabase getDatabase() {
        // Every call asks the ResourceDatabaseManager singleton for its connection. closeDatabase
        // closes through the same manager, which updateUnlockState(Context, ThemeResType) does
        // right after its write.
        TimeLogger.logVerbose("bb", "BaseThemeResMgr --> GetDB: " + toString());
        return ResourceDatabaseManager.getInstance(MyApplication.getApp()).getDatabase();
    }

    /**
     * 读取指定用户模式对应的 asset 文本，读取失败时返回 null。
     */
    public String readAssetText(@NonNull Context context, @NonNull AppUserMode modeType) {
        // Reads the whole asset chosen by getAssetFileName for the mode and appends "\n" after
        // every line, the last one included, so "a\nb" or "a\nb\n" both come back as "a\nb\n". Any
        // failure, such as a missing asset or an error part-way through, discards the partial text
        // and gives null. Both readers are closed in finally, outer first.
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        StringBuilder stringBuilder = null;

        try {
            // A missing asset makes open throw an IOException, which the catch below turns into a
            // null result.
            InputStream ins = context.getAssets().open(getAssetFileName(modeType));
            inputStreamReader = new InputStreamReader(ins);
            bufferedReader = new BufferedReader(inputStreamReader);
            stringBuilder = new StringBuilder();
            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            stringBuilder = null;
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }

                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        if (stringBuilder != null) {
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * 按 id 集合统计数据库命中数量。
     */
    public int countByIds(SQLiteDatabase db, String table, @Nullable int[] ids) {
        // Counts the rows returned, not the ids passed. SQL IN matches each row once, so duplicate
        // ids count once and absent ids count zero: for ids {1, 2, 2, 9} with rows 1 and 2
        // present, the result is 2. A failure mid-cursor returns the count reached so far, and
        // missing input returns 0.
        ArrayList<Integer> resultArr = new ArrayList();
        if (db != null && ids != null && ids.length > 0 && !TextUtils.isEmpty(table)) {
            String strIds = DatabaseCache.joinIds(ids);
            String sql = "select " + this.getIdColumn() + " from " + table + " where " + this.getIdColumn() + " in(" + strIds + ")";
            Cursor cursor = null;

            try {
                cursor = db.rawQuery(sql, null);

                // getColumnIndex gives -1 when the id column is not in the result, and such rows
                // are skipped rather than counted.
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(this.getIdColumn());
                    if (columnIndex > -1) {
                        resultArr.add(cursor.getInt(columnIndex));
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return resultArr.size();
    }

    /**
     * 查询资源表，返回单个资源实体。
     */
    public ResourceImplType queryResourceById(Context context, SQLiteDatabase db, int id) {
        // The loop keeps overwriting, so if several rows share the id the last one read wins. No
        // matching row, or a query failure, gives null.
        if (db == null) {
            return null;
        }

        ResourceImplType resourceImpl = null;
        Cursor cursor = null;

        try {
            String sql = "select * from " + this.getResourceTable() + " where " + this.getIdColumn() + " in(" + id + ")";
            cursor = db.rawQuery(sql, null);

            ResourceImplType tempResource;
            while (cursor.moveToNext()) {
                tempResource = this.readResource(cursor);
                resourceImpl = tempResource;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resourceImpl;
    }

    /**
     * 批量查询资源表；当 ids 为空时返回全量资源。
     */
    public ArrayList<ResourceImplType> queryResourcesByIds(Context context, SQLiteDatabase database, int... ids) {
        // Gives null, not an empty list, when no rows match or the query fails. Empty or null ids
        // read the whole table. Unlike queryResourcesWithFilter, null results from readResource
        // are added to the list.
        if (database == null) {
            return null;
        }

        ArrayList<ResourceImplType> resourceImpls = null;
        long startTime = System.currentTimeMillis();
        Cursor cursor = null;

        try {
            String sql;
            if (ids != null && ids.length > 0) {
                String idsStr = DatabaseCache.joinIds(ids);
                sql = "select * from " + this.getResourceTable() + " where " + this.getIdColumn() + " in(" + idsStr + ")";
            } else {
                sql = "select * from " + this.getResourceTable();
            }

            cursor = database.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                if (resourceImpls == null) {
                    resourceImpls = new ArrayList();
                }

                resourceImpls.add(this.readResource(cursor));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (ids != null && ids.length > 0 && resourceImpls != null && resourceImpls.size() > 0) {
            // Applied only when specific ids were requested and rows came back, so a full-table
            // read is returned as the cursor produced it.
            resourceImpls = ResourceUtils.getResourcesByIds(resourceImpls, ids);
        }

        TimeLogger.logVerbose("bbb", "BaseThemeResMgr --> GetResourceImplByDB: " + this.getResourceTable() + " " + (System.currentTimeMillis() - startTime));
        return resourceImpls;
    }

    /**
     * 解析标准业务响应外层，并返回内部 ret_data。
     */
    @Nullable
    protected JSONObject extractResponseData(byte[] data) {
        // Accepts only an envelope where top-level "code" is 200 and "data" is present, and where
        // inside "data" the "ret_code" is 0. Example:
        // {"code":200,"data":{"ret_code":0,"ret_data":{...}}} gives the inner ret_data object. A
        // wrong code, a missing key, unparsable bytes, or a ret_data that is not an object all
        // give null silently.
        if (data != null) {
            try {
                JSONObject dataJson = new JSONObject(new String(data));
                if (dataJson.has("code") && dataJson.getInt("code") == 200 && dataJson.has("data")) {
                    dataJson = dataJson.getJSONObject("data");
                    if (dataJson.has("ret_code") && dataJson.getInt("ret_code") == 0) {
                        return dataJson.getJSONObject("ret_data");
                    }
                }
            } catch (Throwable throwable) {
            }
        }

        return null;
    }

    /**
     * 按用户模式返回缓存结果；缓存为空时从存储读取并写入缓存。
     */
    @Override
    public ThemeResArrType getByMode(Context context, CacheQuery query) {
        // countLock is the lock updateThemeCache takes on the main thread, so reads and swaps of
        // themeResCache are serialized. Every query that is not a UserModeRequest shares the
        // female slot.
        synchronized (countLock) {
            AppUserMode userMode = AppUserMode.female;
            if (query instanceof UserModeRequest) {
                userMode = ((UserModeRequest) query).getMode();
            }

            ThemeResArrType cache = themeResCache.get(userMode.id(), null);
            // A slot is reused only when non-null with a positive getVersion. Otherwise raw data
            // is read through queryStoreLocked, converted by toResult and stored. A null
            // conversion is stored too, so the next call tries again.
            if (cache == null || getVersion(cache) <= 0) {
                Object json = queryStoreLocked(context, query);
                cache = toResult(context, query, json);
                themeResCache.put(userMode.id(), cache);
            }

            return cache;
        }
    }

    /**
     * 读取存储数据并写回、记录时间戳，通知结果后在主线程更新用户模式缓存。
     */
    @Override
    public ThemeResArrType loadFromStore(Context context, CacheQuery query, boolean notifyOnly) {
        // resultLock is also held by getCached, so refreshes do not overlap. The order matters:
        // the read data goes through writeStoreAndStamp before conversion. When that data is
        // non-null for a UserModeRequest, needsRefresh then reports the mode as fresh for the next
        // ten minutes. With notifyOnly nothing is converted, the cache is untouched and null is
        // returned.
        synchronized (resultLock) {
            Object json = readStore(context, query);
            writeStoreAndStamp(context, query, json);
            ThemeResArrType result = null;
            if (!notifyOnly) {
                result = this.toResult(context, query, json);
            }

            notifyResult(context, query, notifyOnly, result);

            synchronized (countLock) {
                if (!notifyOnly) {
                    AppUserMode userMode = AppUserMode.female;
                    if (query instanceof UserModeRequest) {
                        userMode = ((UserModeRequest) query).getMode();
                    }

                    // The old slot value is captured now, under countLock. The replacement happens
                    // later on the main thread, so a getByMode call before that runs still sees
                    // the old container.
                    ThemeResArrType oldObj = themeResCache.get(userMode.id(), null);
                    Object finalResult = result;
                    AppUserMode finalUserMode = userMode;
                    // The swap is posted rather than done in place, which keeps mergeResults and
                    // the cache replacement on the main thread.
                    StoreCache.mainHandler.post(() -> {
                        updateThemeCache(oldObj, finalResult, finalUserMode);
                    });
                }
            }

            return result;
        }
    }

    /**
     * 按 id 获取单个模板。
     */
    public ThemeResType queryThemeById(Context context, SQLiteDatabase database, int id) {
        // Like queryResourceById: the last matching row wins, and no row or a failure gives null.
        if (database == null) {
            return null;
        }

        ThemeResType result = null;
        Cursor cursor = null;

        try {
            String sql = "select * from " + this.getThemeTable() + " where " + this.getIdColumn() + " in(" + id + ")";
            cursor = database.rawQuery(sql, null);

            ThemeResType tempResult;
            while (cursor.moveToNext()) {
                tempResult = this.readTheme(cursor);
                result = tempResult;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Gives null only when db or ids is null. Otherwise the container from createEmpty is
     * returned, with each row read by readTheme passed to matches. A query failure returns
     * whatever was collected before it.
     */
    @Nullable
    public ThemeResArrType queryThemesByIds(Context context, SQLiteDatabase db, int... ids) {
        if (db != null && ids != null) {
            ThemeResArrType result = createEmpty();
            Cursor cursor = null;
            try {
                String idsStr = DatabaseCache.joinIds(ids);
                String sql = "select * from " + this.getThemeTable() + " where " + this.getIdColumn() + " in(" + idsStr + ")";
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    matches(result, this.readTheme(cursor));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * 判断指定模板是否仍标记为新资源。
     */
    public boolean isNewRes(SQLiteDatabase db, int id, boolean def) {
        // def is returned when db is null, no row matches or the query fails. For a found row, a
        // stored 1 means true and anything else false. If the column is absent, getIntColumn hands
        // back def as 1 or 0, so def=true stays true.
        boolean result = def;
        if (db == null) {
            return result;
        }

        String sql = "select is_new_res from " + this.getThemeTable() + " where " + this.getIdColumn() + " in(" + id + ")";
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                if (this.getIntColumn(cursor, "is_new_res", def ? 1 : 0) == 1) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 读取指定模板在数据库中的排序值，查不到时返回 -1。
     */
    public int queryShowOrder(Context context, SQLiteDatabase database, ThemeResType themeRes) {
        // -1 means the input was missing or no row matched, which is how refreshShowOrder
        // recognises "not found". A row without the show_order column keeps the previous value,
        // and with several rows the last one wins.
        if (themeRes != null && database != null) {
            Cursor cursor = null;
            int order = -1;

            try {
                String sql = "select show_order from " + this.getThemeTable() + " where " + this.getIdColumn() + " in(" + themeRes.m_id + ")";
                cursor = database.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    order = this.getIntColumn(cursor, "show_order", order);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return order;
        } else {
            return -1;
        }
    }

    /**
     * 首次调用时创建数据库表。
     */
    public void ensureInitialized(SQLiteDatabase db) {
        // dirty is set before createTables runs, so a throwing createTables is not retried by
        // later calls. The shared lock keeps this from running during clearAllData.
        synchronized (ResourceInitializer.LOCK) {
            if (!dirty) {
                dirty = true;
                createTables(db);
            }
        }
    }

    /**
     * Runs under saveLock with one dbResCache slot per mode. Because fetchRemoteData gives null
     * unless overridden, the slot stays empty and every call asks again.
     */
    @Override
    public ThemeResArrType fetchRemote(Context context, CacheQuery query) {
        synchronized (saveLock) {
            AppUserMode userMode = AppUserMode.female;
            if (query instanceof UserModeRequest) {
                userMode = ((UserModeRequest) query).getMode();
            }

            ThemeResArrType cache = dbResCache.get(userMode.id(), null);
            if (cache == null || getVersion(cache) <= 0) {
                cache = fetchRemoteData(context, query);
                dbResCache.put(userMode.id(), cache);
            }

            return cache;
        }
    }

    /**
     * Runs under dbLock with one netResCache slot per mode. toLocalResult gives null by default,
     * so in the base class each call re-reads through readLocalLocked.
     */
    @Override
    public ThemeResArrType fetchLocal(Context context, CacheQuery query) {
        synchronized (dbLock) {
            AppUserMode userMode = AppUserMode.female;
            if (query instanceof UserModeRequest) {
                userMode = ((UserModeRequest) query).getMode();
            }

            ThemeResArrType cache = netResCache.get(userMode.id(), null);
            if (cache == null || getVersion(cache) <= 0) {
                Object json = readLocalLocked(context, query);
                cache = toLocalResult(context, query, json);
                netResCache.put(userMode.id(), cache);
            }

            return cache;
        }
    }

    /**
     * 按 id 与附加条件查询模板。
     */
    protected ThemeResArrType queryThemesWithFilter(SQLiteDatabase db, int[] ids, String[] keys, String[] relations) {
        // ensureInitialized runs first so the theme table exists before it is queried. The clause
        // from buildWhereClause is joined with "and" after an id list, or with "where" on its own.
        // Example: ids {4} with clause "x=1" builds "select * from theme where id in(4) and x=1".
        // The result is always a container, empty when db is null or the query fails.
        ThemeResArrType resultArr = createEmpty();
        if (db != null) {
            this.ensureInitialized(db);
            Cursor cursor = null;

            try {
                String sql;
                if (ids != null && ids.length > 0) {
                    String strIds = DatabaseCache.joinIds(ids);
                    sql = "select * from " + this.getThemeTable() + " where " + this.getIdColumn() + " in(" + strIds + ")";
                    String where = this.buildWhereClause(keys, relations);
                    if (!TextUtils.isEmpty(where)) {
                        sql += " and " + where;
                    }

                    cursor = db.rawQuery(sql, null);
                } else {
                    sql = "select * from " + this.getThemeTable();
                    String where = this.buildWhereClause(keys, relations);
                    if (!TextUtils.isEmpty(where)) {
                        sql += " where " + where;
                    }

                    cursor = db.rawQuery(sql, null);
                }

                while (cursor.moveToNext()) {
                    matches(resultArr, this.readTheme(cursor));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return resultArr;
    }

    /**
     * 从游标读取单条模板实体。
     */
    protected ThemeResType readTheme(Cursor cursor) {
        // Fields whose columns the cursor lacks keep the values createThemeRes gave them. cover,
        // thumb, unlock_img and share_img default to null instead, so a row without those columns
        // clears them. A missing app_user_mode falls back to the female id.
        if (cursor == null) {
            return null;
        }

        ThemeResType themeRes = this.createThemeRes();
        themeRes.m_id = this.getIntColumn(cursor, "id", themeRes.m_id);
        themeRes.m_name = this.getStringColumn(cursor, "name", themeRes.m_name);
        themeRes.m_tjId = this.getIntColumn(cursor, "tj_id", themeRes.m_tjId);
        themeRes.m_cover = this.getStringColumn(cursor, "cover", null);
        themeRes.m_thumb = this.getStringColumn(cursor, "thumb", null);
        themeRes.m_search_key = this.getStringColumn(cursor, "search_key", themeRes.m_search_key);
        themeRes.m_description = this.getStringColumn(cursor, "description", themeRes.m_description);
        themeRes.m_tag_color = this.getIntColumn(cursor, "tag_color", themeRes.m_tag_color);
        themeRes.m_theme_type = this.getStringColumn(cursor, "theme_type", themeRes.m_theme_type);
        String filterIds = this.getStringColumn(cursor, "filter_ids", (String) null);
        // filter_ids is parsed with the same second argument, 10, that insertTheme and saveTheme
        // pass to joinIntArray, so the stored text and this parser must stay matched.
        themeRes.m_filter_ids = ResourceUtils.parseIntArray(filterIds, 10);
        themeRes.m_order = this.getIntColumn(cursor, "show_order", themeRes.m_order);
        themeRes.m_is_new_res = this.getIntColumn(cursor, "is_new_res", 0) == 1;
        themeRes.m_unlock_type = this.getStringColumn(cursor, "unlock", themeRes.m_unlock_type);
        themeRes.m_unlock_title = this.getStringColumn(cursor, "unlock_title", themeRes.m_unlock_title);
        themeRes.m_unlock_url = this.getStringColumn(cursor, "unlock_url", themeRes.m_unlock_url);
        themeRes.m_unlock_str = this.getStringColumn(cursor, "unlock_str", themeRes.m_unlock_str);
        themeRes.m_unlock_img = this.getStringColumn(cursor, "unlock_img", null);
        themeRes.m_share_title = this.getStringColumn(cursor, "share_title", themeRes.m_share_title);
        themeRes.m_share_url = this.getStringColumn(cursor, "share_url", themeRes.m_share_url);
        themeRes.m_share_str = this.getStringColumn(cursor, "share_str", themeRes.m_share_str);
        themeRes.m_share_img = this.getStringColumn(cursor, "share_img", null);
        themeRes.m_share_tjId = this.getIntColumn(cursor, "share_tj_id", themeRes.m_share_tjId);
        themeRes.m_type = this.getIntColumn(cursor, "store_type", themeRes.m_type);
        themeRes.m_resource_group = this.getStringColumn(cursor, "res_group", themeRes.m_resource_group);
        themeRes.m_is_unlock = this.getIntColumn(cursor, "is_unlock", themeRes.m_is_unlock);
        themeRes.m_has_tips = this.getIntColumn(cursor, "has_tips", 0) == 1;
        themeRes.setAppUserModeType(this.getIntColumn(cursor, "app_user_mode", AppUserMode.female.id()));
        return themeRes;
    }

    /**
     * 按 id 与附加条件查询资源。
     */
    public ArrayList<ResourceImplType> queryResourcesWithFilter(SQLiteDatabase database, int[] ids, String[] keys, String[] relations) {
        // Unlike queryThemesWithFilter this does not call ensureInitialized. Null rows from
        // readResource are skipped, and the list is never null. removeStaleRows calls it with
        // all-null arguments to read the whole table.
        ArrayList<ResourceImplType> resources = new ArrayList();
        if (database != null) {
            Cursor cursor = null;

            try {
                String sql;
                if (ids != null && ids.length > 0) {
                    String idStr = DatabaseCache.joinIds(ids);
                    sql = "select * from " + this.getResourceTable() + " where " + this.getIdColumn() + " in(" + idStr + ")";
                    String where = this.buildWhereClause(keys, relations);
                    if (!TextUtils.isEmpty(where)) {
                        sql += " and " + where;
                    }

                    cursor = database.rawQuery(sql, null);
                } else {
                    sql = "select * from " + this.getResourceTable();
                    String where = this.buildWhereClause(keys, relations);
                    if (!TextUtils.isEmpty(where)) {
                        sql += " where " + where;
                    }

                    cursor = database.rawQuery(sql, null);
                }

                while (cursor.moveToNext()) {
                    ResourceImplType res = this.readResource(cursor);
                    if (res != null) {
                        resources.add(res);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return resources;
    }

    /**
     * 写入缓存数据并更新当前用户模式对应的时间戳。
     */
    @Override
    protected void writeStoreAndStamp(Context context, CacheQuery query, Object json) {
        // timeLock is shared with needsRefresh, so a freshness check waits while the cache file is
        // written. The time is stamped only for a non-null payload on a UserModeRequest. Other
        // queries are written but leave updateTimes alone and rely on isExpired.
        synchronized (timeLock) {
            writeStoreData(context, query, json);
            if (json != null && query instanceof UserModeRequest) {
                updateTimes.put(((UserModeRequest) query).getMode().id(), System.currentTimeMillis());
            }
        }
    }

    /**
     * 向模板表插入一条模板记录，冲突时替换。
     */
    public boolean insertTheme(SQLiteDatabase db, ThemeResType themeRes) {
        // The image fields are stored only when they hold a String; any other value is written as
        // null. The conflict value 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row with the same
        // key is replaced whole. The returned row id is ignored, so true means only that no
        // exception was thrown.
        if (db != null && themeRes != null) {
            ContentValues values = new ContentValues();
            values.put("id", themeRes.m_id);
            values.put("name", themeRes.m_name);
            values.put("tj_id", themeRes.m_tjId);
            values.put("cover", themeRes.m_cover instanceof String ? (String) themeRes.m_cover : null);
            values.put("thumb", themeRes.m_thumb instanceof String ? (String) themeRes.m_thumb : null);
            values.put("search_key", themeRes.m_search_key);
            values.put("description", themeRes.m_description);
            values.put("tag_color", themeRes.m_tag_color);
            values.put("theme_type", themeRes.m_theme_type);
            String filterIdsStr = ResourceUtils.joinIntArray(themeRes.m_filter_ids, 10);
            values.put("filter_ids", filterIdsStr);
            values.put("unlock", themeRes.m_unlock_type);
            values.put("unlock_title", themeRes.m_unlock_title);
            values.put("unlock_url", themeRes.m_unlock_url);
            values.put("unlock_str", themeRes.m_unlock_str);
            values.put("unlock_img", themeRes.m_unlock_img instanceof String ? (String) themeRes.m_unlock_img : null);
            values.put("share_title", themeRes.m_share_title);
            values.put("share_url", themeRes.m_share_url);
            values.put("share_str", themeRes.m_share_str);
            values.put("share_img", themeRes.m_share_img instanceof String ? (String) themeRes.m_share_img : null);
            values.put("share_tj_id", themeRes.m_share_tjId);
            values.put("res_group", themeRes.m_resource_group);
            values.put("show_order", themeRes.m_order);
            values.put("is_new_res", themeRes.m_is_new_res ? 1 : 0);
            values.put("store_type", themeRes.m_type);
            values.put("is_unlock", themeRes.m_is_unlock);
            values.put("has_tips", themeRes.m_has_tips ? 1 : 0);
            values.put("app_user_mode", themeRes.getAppUserModeType());

            try {
                db.insertWithOnConflict(this.getThemeTable(), null, values, 5);
                return true;
            } catch (Throwable throwable) {
                reportDbError(db, throwable);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 需要刷新时重新加载，否则返回按用户模式缓存的结果。
     */
    @Override
    public ThemeResArrType getCached(Context context, CacheQuery query, boolean paging) {
        // paging is passed to loadFromStore as notifyOnly. A stale paging query therefore only
        // notifies and returns null, and a fresh paging query returns null without touching any
        // cache. A fresh normal query is answered by getByMode.
        synchronized (resultLock) {
            return needsRefresh(query) ? loadFromStore(context, query, paging) : (paging ? null : getByMode(context, query));
        }
    }

    @Override
    protected boolean isExpired() {
        return super.isExpired();
    }

    /**
     * 更新已存在的模板记录，不存在时插入。
     */
    public boolean saveTheme(SQLiteDatabase db, ThemeResType themeRes) {
        // If the lookup throws, it is reported and the theme is treated as absent, which sends it
        // to insertTheme. When a row exists, stored values fill gaps in the incoming object,
        // is_unlock is always kept from the row, and only the listed columns are updated.
        if (themeRes != null && db != null) {
            boolean ok = false;
            ThemeResType themeResTmp = null;

            try {
                themeResTmp = this.queryThemeById(AppCore.getInstance().getAppContext(), db, themeRes.m_id);
            } catch (Throwable throwable) {
                reportDbError(db, throwable);
            }

            if (themeResTmp != null) {
                ContentValues values = new ContentValues();
                values.put("name", themeRes.m_name);
                values.put("tj_id", themeRes.m_tjId);
                // Each id array falls back to the stored one when the incoming array is null or
                // empty. Of these arrays only filter_ids is written to the row; the other three
                // are copied onto the object alone.
                if (themeResTmp.m_filter_ids != null && (themeRes.m_filter_ids == null || themeRes.m_filter_ids.length == 0)) {
                    themeRes.m_filter_ids = themeResTmp.m_filter_ids;
                }
                if (themeResTmp.m_light_effect_ids != null && (themeRes.m_light_effect_ids == null || themeRes.m_light_effect_ids.length == 0)) {
                    themeRes.m_light_effect_ids = themeResTmp.m_light_effect_ids;
                }
                if (themeResTmp.m_teach_line_ids != null && (themeRes.m_teach_line_ids == null || themeRes.m_teach_line_ids.length == 0)) {
                    themeRes.m_teach_line_ids = themeResTmp.m_teach_line_ids;
                }
                if (themeResTmp.m_music_ids != null && (themeRes.m_music_ids == null || themeRes.m_music_ids.length == 0)) {
                    themeRes.m_music_ids = themeResTmp.m_music_ids;
                }
                // An image column is written only when the incoming value is a String. Otherwise
                // the stored value is copied back onto the object and the column is left as it
                // was.
                if (ResourceUtils.isString(themeRes.m_cover)) {
                    values.put("cover", (String) themeRes.m_cover);
                } else if (ResourceUtils.isString(themeResTmp.m_cover)) {
                    themeRes.m_cover = themeResTmp.m_cover;
                }
                if (ResourceUtils.isString(themeRes.m_thumb)) {
                    values.put("thumb", (String) themeRes.m_thumb);
                } else if (ResourceUtils.isString(themeResTmp.m_thumb)) {
                    themeRes.m_thumb = themeResTmp.m_thumb;
                }

                values.put("has_tips", themeRes.m_has_tips ? 1 : 0);
                values.put("search_key", themeRes.m_search_key);
                values.put("description", themeRes.m_description);
                values.put("tag_color", themeRes.m_tag_color);
                values.put("theme_type", themeRes.m_theme_type);
                values.put("show_order", themeRes.m_order);
                values.put("is_new_res", themeRes.m_is_new_res ? 1 : 0);
                values.put("res_group", themeRes.m_resource_group);
                values.put("app_user_mode", themeRes.getAppUserModeType());
                String filterIds = ResourceUtils.joinIntArray(themeRes.m_filter_ids, 10);
                values.put("filter_ids", filterIds);
                // The stored unlock state overrides the incoming one, so a refresh from the server
                // never resets what the user already unlocked.
                themeRes.m_is_unlock = themeResTmp.m_is_unlock;
                values.put("is_unlock", themeRes.m_is_unlock);
                values.put("unlock", themeRes.m_unlock_type);
                values.put("unlock_title", themeRes.m_unlock_title);
                values.put("unlock_url", themeRes.m_unlock_url);
                values.put("unlock_str", themeRes.m_unlock_str);
                if (ResourceUtils.isString(themeRes.m_unlock_img)) {
                    values.put("unlock_img", (String) themeRes.m_unlock_img);
                } else if (ResourceUtils.isString(themeResTmp.m_unlock_img)) {
                    themeRes.m_unlock_img = themeResTmp.m_unlock_img;
                }

                values.put("share_title", themeRes.m_share_title);
                values.put("share_url", themeRes.m_share_url);
                values.put("share_str", themeRes.m_share_str);
                values.put("share_tj_id", themeRes.m_share_tjId);
                if (ResourceUtils.isString(themeRes.m_share_img)) {
                    values.put("share_img", (String) themeRes.m_share_img);
                } else if (ResourceUtils.isString(themeResTmp.m_share_img)) {
                    themeRes.m_share_img = themeResTmp.m_share_img;
                }

                // A zero group flag forces store_type 1, and a stored type of 1 or 2 then wins
                // over anything else. Example: stored 2 with incoming 0 gives 2; stored 0 with
                // incoming 3 and a non-zero flag keeps 3.
                if (themeRes.GetResourceGroupFlag() == 0) {
                    themeRes.m_type = 1;
                }

                if (themeResTmp.m_type == 1) {
                    themeRes.m_type = themeResTmp.m_type;
                }

                if (themeResTmp.m_type == 2) {
                    themeRes.m_type = themeResTmp.m_type;
                }

                values.put("store_type", themeRes.m_type);

                try {
                    // The conflict value 5 is CONFLICT_REPLACE. The update returns a row count of
                    // zero or more, so any call that does not throw counts as success, even when
                    // no row changed.
                    int ret = db.updateWithOnConflict(this.getThemeTable(), values, this.getIdColumn() + "=?", new String[]{Integer.toString(themeRes.m_id)}, 5);
                    if (ret >= 0) {
                        ok = true;
                    }
                } catch (Throwable throwable) {
                    reportDbError(db, throwable);
                }
            } else {
                ok = this.insertTheme(db, themeRes);
            }

            return ok;
        } else {
            return false;
        }
    }

    /**
     * 立即返回缓存结果，需要刷新时另行异步加载并回调。
     */
    @Override
    public ThemeResArrType getWithCallback(Context context, CacheQuery query, ResultCallback<ThemeResArrType> callback) {
        // Freshness is decided before getByMode runs, and the caller always gets the current slot
        // at once, possibly stale or loaded synchronously if the slot was empty. Only a stale
        // query also starts getAsync, whose result arrives through the callback.
        boolean expired = needsRefresh(query);
        ThemeResArrType result = getByMode(context, query);
        if (expired) {
            getAsync(context, query, false, callback);
        }

        return result;
    }

    /**
     * Takes the unlock state stored for the theme (is_unlock of its row) into a theme fresh from
     * the server, so saving it keeps what the user already unlocked; the database stays open.
     */
    public void updateUnlockState(Context context, SQLiteDatabase db, ThemeResType themeRes) {
        if (themeRes == null || db == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select is_unlock from " + this.getThemeTable() + " where id=?", new String[]{Integer.toString(themeRes.m_id)});
            // Only the first row is read. With no row, m_is_unlock keeps the value the theme
            // already had.
            if (cursor.moveToFirst()) {
                themeRes.m_is_unlock = cursor.getInt(0);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新单个模板的解锁状态，完成后关闭数据库。
     */
    public void updateUnlockState(Context context, ThemeResType themeRes) {
        // Writes the theme's m_is_unlock into the row with its id. It then calls closeDatabase, on
        // success or failure, but only when a database was obtained. The column is hard-coded as
        // "id" rather than taken from getIdColumn.
        if (themeRes != null) {
            SQLiteDatabase db = this.getDatabase();
            if (db != null) {
                try {
                    String sql = "update " + this.getThemeTable() + " set is_unlock" + "=" + themeRes.m_is_unlock + " where " + "id" + " = " + themeRes.m_id;
                    db.execSQL(sql);
                } catch (Throwable throwable) {
                    reportDbError(db, throwable);
                }
                this.closeDatabase();
            }
        }
    }

    /**
     * 默认不提供远程数据。
     */
    @Override
    protected ThemeResArrType fetchRemoteData(Context context, CacheQuery query) {
        // In the base class no remote data is produced, which leaves fetchRemote's per-mode slot
        // empty.
        synchronized (loadLock) {
            return null;
        }
    }

    /**
     * 用数据库中的排序值更新模板的 m_order。
     */
    public void refreshShowOrder(Context context, SQLiteDatabase database, ThemeResType themeRes) {
        // -1 from queryShowOrder leaves m_order unchanged. Example: a stored order of 5 on an
        // object holding 3 sets m_order to 5.
        if (themeRes != null && database != null) {
            int showOrder = this.queryShowOrder(context, database, themeRes);
            if (showOrder != -1 && showOrder != themeRes.m_order) {
                themeRes.m_order = showOrder;
            }
        }
    }

    /**
     * 从缓存文件读取原始数据。
     */
    @Override
    protected Object queryStore(Context context, CacheQuery query) {
        // The payload is the raw byte[] of the cache file at getCachePath, or null when reading
        // fails. writeStoreData casts it back to byte[], so the store works only in bytes.
        byte[] bytes = null;

        try {
            bytes = FileUtils2.readFileBytes(this.getCachePath(context, query));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return bytes;
    }

    /**
     * Table named by every resource query here, by deleteModeRows and deleteByIds callers, and by
     * clearAllData.
     */
    public abstract String getResourceTable();

    /**
     * readTheme starts from this instance, so its field values become the results for any column
     * the cursor lacks.
     */
    public abstract ThemeResType createThemeRes();

    /**
     * 返回指定用户模式对应的 asset 文件名。
     */
    public abstract String getAssetFileName(@NonNull AppUserMode modeType);

    /**
     * volatile so a mode set on the main thread by onUserModeChanged is visible to other threads
     * reading it.
     */
    @NonNull
    public AppUserMode getUserMode() {
        return userMode;
    }

    /**
     * Gives the application-wide context from MyApplication rather than any caller's context.
     */
    protected Context getAppContext() {
        return MyApplication.getApp().getApplicationContext();
    }

    /**
     * Used by every id-based query and delete here, except the two updateUnlockState methods,
     * which use "id" directly, and readTheme, which reads the "id" column.
     */
    protected String getIdColumn() {
        return "id";
    }

    /**
     * A column the cursor lacks leaves defVal. A read error is reported and printed, and defVal is
     * returned, so callers always get a value.
     */
    protected int getIntColumn(@NonNull Cursor cursor, @NonNull String columnName, int defVal) {
        try {
            int columnIndex = this.getColumnIndex(cursor, columnName);
            if (columnIndex >= 0) {
                defVal = cursor.getInt(columnIndex);
            }
        } catch (Throwable throwable) {
            CrashReport.postCatchedException(throwable);
            throwable.printStackTrace();
        }

        return defVal;
    }

    /**
     * 记录切换后的用户模式。
     */
    @Override
    public void onUserModeChanged(@NonNull AppUserMode newMode) {
        // Only the stored mode changes. The mode-keyed caches are not cleared, so each mode keeps
        // its own slot and stamp.
        AppUserMode oldMode = getUserMode();
        setUserMode(newMode);
        int oldId = oldMode.id();
        int newId = newMode.id();
    }

    @Override
    protected int getRefreshCode() {
        return 0;
    }

    @Override
    protected int getRemoteCode() {
        return 0;
    }

    /**
     * 将原始数据写入缓存文件。
     */
    @Override
    protected void writeStoreData(Context context, CacheQuery query, Object json) {
        // json must be a byte[] or the cast throws. Like a write error, that is caught and
        // printed, and nothing is written.
        try {
            FileUtils2.writeFileBytes(this.getCachePath(context, query), (byte[]) json);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected Object readLocal(Context context, CacheQuery query) {
        return null;
    }

    /**
     * Converted results are not persisted; only raw bytes reach the store, through writeStoreData.
     */
    @Override
    protected void writeStore(Context context, ThemeResArrType result) {
    }

    @Override
    protected int getLocalCode() {
        return 0;
    }

    /**
     * Mirrors getIntColumn: a missing column or a read error leaves defVal, and the error is
     * reported.
     */
    @Nullable
    protected String getStringColumn(@NonNull Cursor cursor, @NonNull String columnName, String defVal) {
        try {
            int columnIndex = this.getColumnIndex(cursor, columnName);
            if (columnIndex >= 0) {
                defVal = cursor.getString(columnIndex);
            }
        } catch (Throwable throwable) {
            CrashReport.postCatchedException(throwable);
            throwable.printStackTrace();
        }

        return defVal;
    }

    private int getColumnIndex(@NonNull Cursor cursor, @NonNull String name) {
        return cursor.getColumnIndex(name);
    }

    /**
     * 默认不提供本地结果。
     */
    @Override
    protected ThemeResArrType toLocalResult(Context context, CacheQuery query, Object json) {
        // A null local result means fetchLocal stores null and re-reads on the next call.
        return null;
    }

    /**
     * Delivered on the main thread, with priority 100 placing this ahead of lower-priority
     * subscribers to the same event. Only events with id 104 act, and the new mode is read back
     * from SettingStorage rather than taken from the event.
     */
    @Subscribe(
            priority = 100,
            threadMode = ThreadMode.MAIN
    )
    public void onAppUserModeChangeEventReceive(EventInfo evt) {
        if (evt != null && evt.getEventId() == 104) {
            this.onUserModeChanged(SettingStorage.getAppUserMode());
        }
    }

    public void setUserMode(@NonNull AppUserMode userMode) {
        this.userMode = userMode;
    }

    /**
     * 按 m_order 升序排序模板列表。
     */
    protected ArrayList<ThemeResType> sortByOrder(ArrayList<ThemeResType> themes) {
        // Sorts the given list in place and returns it; null returns null. Collections.sort is
        // stable, so themes with equal m_order keep their input order: orders [3, 1, 2] become [1,
        // 2, 3]. A pair with a null element compares as equal.
        if (themes != null) {
            Collections.sort(themes, (o1, o2) -> {
                return o1 != null && o2 != null ? Integer.compare(o1.m_order, o2.m_order) : 0;
            });
        }

        return themes;
    }

    /**
     * 判断是否需要重新加载：按用户模式比较写入时间与过期时长，否则沿用父类判断。
     */
    protected boolean needsRefresh(CacheQuery query) {
        // Example: a mode never stamped reads 0, so the elapsed time far exceeds 600000 and the
        // answer is true. A stamp 300000 ms old gives false. A clock moved back below the stamp
        // makes the difference negative, which also forces a refresh.
        synchronized (timeLock) {
            long time;
            long cur;
            if (query instanceof UserModeRequest) {
                AppUserMode userMode = ((UserModeRequest) query).getMode();
                time = updateTimes.get(userMode.id(), 0L);
                cur = System.currentTimeMillis();
                return cur - time < 0L || cur - time > this.getExpiryMillis();
            } else {
                return this.isExpired();
            }
        }
    }

    /**
     * 清理不再保留的资源记录；需要迁移的资源改为执行迁移。
     */
    public void removeStaleRows(SQLiteDatabase db) {
        // Every resource row is checked. Rows that shouldKeep keeps are untouched. Among the rest,
        // those that needsMigration accepts are migrated at once, and the others are collected and
        // deleted in one deleteByIds call at the end. With the default shouldKeep returning true,
        // nothing changes unless a subclass overrides it.
        if (db != null) {
            ArrayList<ResourceImplType> itemArr = this.queryResourcesWithFilter(db, null, null, null);
            int size = itemArr != null ? itemArr.size() : 0;
            ArrayList<ResourceImplType> deleteArr = null;
            if (size > 0) {
                deleteArr = new ArrayList();

                for (int i = 0; i < size; ++i) {
                    AbsBaseRes res = (AbsBaseRes) itemArr.get(i);
                    if (res != null) {
                        // Only store_type 1 counts as the default type passed to shouldKeep and
                        // needsMigration.
                        boolean isDefaultType = res.m_type == 1;
                        if (!this.shouldKeep((ResourceImplType) res, isDefaultType)) {
                            if (this.needsMigration((ResourceImplType) res, isDefaultType)) {
                                this.migrateResource(db, (ResourceImplType) res);
                            } else {
                                deleteArr.add(((ResourceImplType) res));
                            }
                        }
                    }
                }
            }

            if (deleteArr != null && deleteArr.size() > 0) {
                int[] deleteIds = toResIds(deleteArr);
                this.deleteByIds(db, this.getResourceTable(), deleteIds);
            }
        }
    }

    /**
     * 关闭模板与资源共用的数据库连接。
     */
    public void closeDatabase() {
        // Closes the manager's connection, the same one getDatabase hands out.
        TimeLogger.logVerbose("bb", "BaseThemeResMgr --> CloseDB: " + toString());
        ResourceDatabaseManager.getInstance(MyApplication.getApp()).close();
    }

    @Override
    protected long getExpiryMillis() {
        // 600000 ms is ten minutes; needsRefresh compares per-mode stamps against it.
        return 600000L;
    }

    /**
     * Default theme table, used by every theme query, insert, update and delete here.
     */
    protected String getThemeTable() {
        return "theme";
    }

    /**
     * May give null: queryResourcesWithFilter and removeStaleRows skip such rows, while
     * queryResourcesByIds keeps them in its list.
     */
    @Nullable
    public abstract ResourceImplType readResource(Cursor cursor);

    /**
     * The same path is used for reading in queryStore and writing in writeStoreData, so one query
     * must always map to one path.
     */
    public abstract String getCachePath(Context context, CacheQuery query);

    /**
     * Returning true keeps every row in removeStaleRows; only a false result makes a row a
     * candidate for migration or deletion.
     */
    public boolean shouldKeep(ResourceImplType res, boolean isDefaultType) {
        return true;
    }

    /**
     * Called by clearAllData only when removeFiles is true, after both tables are emptied.
     */
    public abstract void clearResourceFiles(Context context);

    /**
     * Consulted only for rows shouldKeep rejects; true sends the row to migrateResource instead of
     * the delete batch.
     */
    public boolean needsMigration(ResourceImplType res, boolean isDefaultType) {
        return true;
    }

    /**
     * Called from removeStaleRows with that method's database while it iterates rows already read,
     * and a migrated row is not deleted afterwards.
     */
    public abstract void migrateResource(SQLiteDatabase database, ResourceImplType res);
}
